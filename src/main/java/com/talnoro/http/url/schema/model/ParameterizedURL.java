/*
 * Models a URL template as an ordered list of path segments and a list of query segments behind a
 * fixed base path. A template comes from Builder, from parsing a concrete URL, or from a path with
 * curly-brace placeholders. Parsing splits the path on literal separators, by default "/", turns
 * the pieces in between into parameters or literals, and then derives a default name from the
 * segments. The instance owns both segment lists and exposes them only as read-only views, and
 * every addition passes a null check. saveState and restoreState carry the name, the segments and
 * the form-data flag through child configs, and copyTo chains the two.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a URL with parameters.
 *
 * <br>Each segment can be either a literal or parameter.
 * If the segment is a parameter, it may have a default value.
 *
 *
 */
public class ParameterizedURL implements ConfigSerializable, Substitutable<ParameterizedURL> {

	/**
	 * Matches one whole {…} token and captures the text between the braces. Because
	 * createFromCurliesPath uses matches(), "{a}{b}" or "x{a}" are not taken as parameters.
	 */
	private static final Pattern CURLIES = Pattern.compile("\\{([^\\}]*)\\}");
	private static final String QUERY = "query";
	private static final String PATH = "path";
	private static final String TEMPLATE_NAME = "templateName";
	private static final String PAIR_SEPARATOR = "=";
	private static final String PARAM_SEPARATOR = "&";
	private static final char QUERY_STRING_SEPARATOR = '?';
	/**
	 * Order in both lists matters: getAsString joins segments in list order, and
	 * saveState/restoreState keep that order.
	 */
	private final List<PathSegment> pathSegments = new ArrayList<>();
	private final List<QuerySegment> querySegments = new ArrayList<>();
	private String name = "";
	/**
	 * Set only by restoreState. saveState writes the hasBody and bodyType keys only when this flag
	 * is true.
	 */
	private boolean formDataInline;
	/**
	 * Never null, because the constructor maps null to "". toString puts it in front of the
	 * segments, but it is not saved state, so restoreState and copyTo leave it unchanged.
	 */
	private final String basePath;

	/*
	 * Replaces a trailing path segment that looks like an identifier (contains digits)
	 * with "{id}".
	 */
	public static String getPathWithCurliesId(String path){
		// Replaces the last segment (after the final "/", with an optional trailing "/") when it
		// is all digits, holds two digits separated by non-digits, or has digits with a non-digit
		// on each side. Examples: "/users/123" becomes "/users/{id}", "/users/123/" becomes
		// "/users/{id}/" and "/items/a1b" becomes "/items/{id}". "/api/v1" and "/users/abc" come
		// back unchanged.
		Pattern p = Pattern.compile("(/)(?:\\d+|[^/]*\\d[^\\d/]+\\d[^/]*|[^/]*[^\\d/]\\d+[^\\d/][^/]*)(/?)$");
		Matcher m = p.matcher(path);
		if (m.find()){
			StringBuffer sb = new StringBuffer(path.length());
			// The replacement is built only from the group values "/" or "" and "{id}". It
			// therefore holds no $ or backslash for appendReplacement to interpret.
			m.appendReplacement(sb, m.group(1) + "{id}" + m.group(2));
			m.appendTail(sb);
			return sb.toString();
		}
		return path;
	}

	/**
	 * Builder for ParameterizedURL
	 *
	 */
	public static class Builder {
		/**
		 * Filled in call order. build copies the entries into the new URL's own lists, so later
		 * calls on this builder do not alter a URL that is already built.
		 */
		private final List<PathSegment> pathSegments = new ArrayList<>();
		private final List<QuerySegment> querySegments = new ArrayList<>();
		private final String name;
		private final String basePath;

		/**
		 * Create a new builder
		 * @param name the name of the resultant ParameterizedURL
		 * @param basePath the base path for the resultant ParameterizedURL
		 */
		public Builder(String name, String basePath) {
			this.name = name;
			this.basePath = basePath;
		}

		/**
		 * Add a part of the path that does not change and is not part of the publish
		 * @param literal the part of the URL that is used literally
		 */
		public Builder literalPath(String literal) {
			this.pathSegments.add(PathSegment.literal(literal));
			return this;
		}

		/**
		 * Add a part of the path that does not change and is not part of the publish
		 * @param literal the part of the URL that is used literally
		 * @param participateToExpansion
		 */
		public Builder literalPath(String literal, boolean participateToExpansion) {
			this.pathSegments.add(PathSegment.literal(literal, participateToExpansion));
			return this;
		}


		/**
		 * Add a part of the path that does has a parameterised value in the URL pattern
		 * @param paramName the name of the parameter in the URL pattern
		 * @param paramType the type of the parameter's value in the URL pattern
		 */
		public Builder parameterisedPath(String paramName, Type paramType) {
			this.pathSegments.add(PathSegment.parameter(paramName, paramType));
			return this;

		}

		/**
		 * Add a part of the path that does has a parameterised value in the URL pattern
		 * @param paramName the name of the parameter in the URL pattern
		 * @param paramType the type of the parameter's value in the URL pattern
		 * @param isExpandable true if this parameter could be left out and the result would still be a valid URL
		 */
		public Builder parameterisedPath(String paramName, Type paramType, boolean isExpandable) {
			this.pathSegments.add(PathSegment.parameter(paramName, paramType, isExpandable));
			return this;

		}

		/**
		 * Add a part of the query string that does not change and is not part of the publish
		 * @param literal the part of the query string used literally
		 */
		public Builder literalQuery(String literal) {
			this.querySegments.add(QuerySegment.literal(literal));
			return this;
		}

		/**
		 * Add a part of the query string that does not change and has the pattern of a name
		 * value pair and is not part of the publish
		 * @param literal the part of the query string used literally
		 * @param queryName the name of the query
		 */
		public Builder literalNameValueQuery(String literal, String queryName) {
			this.querySegments.add(QuerySegment.literalNameValuePair(literal, queryName));
			return this;
		}

		/**
		 * Add a part of the query string that does has a parameterised value in the URL pattern
		 * @param paramName the name of the parameter in the URL pattern
		 * @param paramType the type of the parameter's value in the URL pattern
		 * @param defaultValue the default value for this parameter
		 * @param required if the parameter is a required part of the query string
		 */
		public Builder parameterisedQuery(String paramName, Type paramType,
				String defaultValue, boolean required) {
			this.querySegments.add(QuerySegment.parameter(paramName, paramType, defaultValue, required));
			return this;

		}

		/**
		 * Add a part of the query string that does has a parameterised value in the URL pattern
		 * @param paramName the name of the parameter in the URL pattern
		 * @param paramType the type of the parameter's value in the URL pattern
		 * @param queryName the name of the query
		 * @param defaultValue the default value for this parameter
		 * @param required if the parameter is a required part of the query string
		 */
		public Builder parameterisedNameValueQuery(String paramName, Type paramType,
				String queryName, String defaultValue, boolean required) {
			this.querySegments.add(QuerySegment.parameterNameValuePair(paramName, paramType, queryName,
					defaultValue, required));
			return this;

		}

		/**
		 * Build the ParameterizedURL
		 * @return the resultant ParmeterisedURL
		 */
		public ParameterizedURL build() {
			// The name is set as given, even null, while a null base path becomes "" in the
			// constructor.
			ParameterizedURL url = new ParameterizedURL(basePath);
			url.setName(name);
			url.setPathSegments(this.pathSegments);
			url.setQuerySegments(this.querySegments);
			return url;
		}

	}


	public ParameterizedURL(String basePath) {
		this.basePath = basePath != null ? basePath : "";
	}


	public ParameterizedURL() {
		this("");
	}


	public String getBasePath() {
		return this.basePath;
	}

	/**
	 * Read-only view backed by the live list, so it reflects later set and add calls. A caller
	 * that passes this view back to setPathSegments must copy it first, because that method clears
	 * the list before it iterates.
	 */
	public List<PathSegment> getPathSegments() {
		return Collections.unmodifiableList(this.pathSegments);
	}

	public List<QuerySegment> getQuerySegments() {
		return Collections.unmodifiableList(this.querySegments);
	}

	public boolean hasQuerySegments() {
		return !this.querySegments.isEmpty();
	}

	/**
	 * Replaces the contents by clearing the list and then adding each element through
	 * addPathSegment. A null element throws IllegalArgumentException, and the elements before it
	 * stay added.
	 */
	public void setPathSegments(List<PathSegment> pathSegments){
		this.pathSegments.clear();
		for (PathSegment path : pathSegments) {
			addPathSegment(path);
		}

	}
	public void setQuerySegments(List<QuerySegment> querySegments){

		this.querySegments.clear();
		for (QuerySegment query : querySegments) {
			addQuerySegment(query);
		}
	}

	public void addPathSegment(PathSegment pathSegment) {
		check(pathSegment);
		this.pathSegments.add(pathSegment);
	}

	public void addQuerySegment(QuerySegment querySegment) {
		check(querySegment);
		this.querySegments.add(querySegment);

	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.getBasePath() + getAsString(this);
	}

	/**
	 * The single null guard for every segment addition. It is reached from both add methods and so
	 * from the setters, the builder, the parser and restoreState.
	 */
	private static void check(ISegment segment) {
		if (segment == null) {
			throw new IllegalArgumentException(GHMessages.ParameterizedURL_9);
		}
	}

	/**
	 * Path segments are joined with no separator, since "/" literals are segments of their own.
	 * The query segments follow one "?", each is followed by "&", and the last "&" is then
	 * deleted. With no query segments no "?" is written, so deleteCharAt never touches the path.
	 * Example: "/", "users", "/" and a parameter rendered as "{id}", with query parts "a=1" and
	 * "b", give "/users/{id}?a=1&b".
	 */
	public static String getAsString(ParameterizedURL url){
		StringBuilder sb = new StringBuilder();
		for (ISegment path : url.getPathSegments()) {
			sb.append(path.toString());
		}
		if (url.hasQuerySegments()) {
			sb.append(QUERY_STRING_SEPARATOR);
			for (ISegment query : url.getQuerySegments()) {
				sb.append(query.toString());
				sb.append(PARAM_SEPARATOR);
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}


	/* (non-Javadoc)
	 * @see com.talnoro.config.ConfigSerializable#saveState(com.talnoro.config.Config)
	 */
	@Override
	public void saveState(Config config) {
		// Each segment becomes a child config named "path" or "query", appended in list order so
		// restoreState rebuilds the same order.
		config.set(TEMPLATE_NAME, this.name);
		for (PathSegment path : this.pathSegments) {
			Config pathConfig = config.createNew(PATH);
			PathSegment.saveToConfig(pathConfig, path);
			config.addChild(pathConfig);
		}
		for (QuerySegment query : this.querySegments) {
			Config queryConfig = config.createNew(QUERY);
			QuerySegment.saveToConfig(queryConfig, query);
			config.addChild(queryConfig);
		}
		// Nothing is written when the flag is false, and restoreState's defaults read that back as
		// false.
		if (this.formDataInline){
			config.set("hasBody", true); //$NON-NLS-1$
			config.set("bodyType", GHMessages.ParameterizedURL_fromData);  //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.talnoro.config.ConfigSerializable#restoreState(com.talnoro.config.Config)
	 */
	@Override
	public void restoreState(Config config) {
		this.name = config.getString(TEMPLATE_NAME,""); //$NON-NLS-1$
		// Clearing first makes a restore replace the segments instead of adding to them. Children
		// with any other name are ignored.
		this.pathSegments.clear();
		this.querySegments.clear();
		for (Iterator<?> segments = config.getChildren().iterator(); segments.hasNext();) {
			Config segment = (Config) segments.next();
			if (PATH.equals(segment.getName())) {
				addPathSegment(PathSegment.createFromConfig(segment));
			} else if (QUERY.equals(segment.getName())) {
				addQuerySegment(QuerySegment.createFromConfig(segment));
			}
		}
		// True only when hasBody is true and bodyType equals the same message string that
		// saveState writes.
		this.formDataInline =  config.getBoolean("hasBody", false) && GHMessages.ParameterizedURL_fromData.equals(config.getString("bodyType")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isFormDataInline() {
		return this.formDataInline;

	}

	/**
	 * Round-trips through an in-memory config. The target receives this name, newly built copies
	 * of the segments and the form-data flag, but keeps its own base path.
	 */
	public void copyTo(ParameterizedURL editableURL) {
		SimpleXMLConfig config = new SimpleXMLConfig();
		this.saveState(config);
		editableURL.restoreState(config);
	}

	/**
	 * Generates a default name for a published service from the supplied URL path.
	 * @param param
	 * @param ignoredTokens Tokens that should be ignored when generating the name.
	 */
	public static void setDefaultName(ParameterizedURL param, Set<? extends String > ignoredTokens) {
		// A lower-cased copy makes the ignore check case-insensitive.
		Set<String> ignored = new HashSet<>(ignoredTokens.size());
		for (String s : ignoredTokens) {
			ignored.add(s.toLowerCase());
		}
		StringBuilder sb = new StringBuilder();
		// Walks the path segments from last to first. Parameters met before a qualifying literal
		// are collected as "-name" suffixes in path order. The first segment whose literal holds a
		// letter and is not ignored then becomes the name, with those suffixes. Example: "/",
		// "users", "/" and parameter id give "users-id".
		ListIterator<PathSegment> i = param.getPathSegments().listIterator(param.getPathSegments().size());
		while (i.hasPrevious()) {
			PathSegment p = i.previous();
			String name = p.getLiteral();
			// A parameter whose literal holds a letter takes this branch and not the else branch.
			// The parser builds such segments, so "/users/abc" parsed with no query is named
			// "abc". An ignored literal is skipped and adds no suffix.
			if (name != null && name.matches(".*[a-zA-Z]+.*")) { //$NON-NLS-1$
				// Name is taken from first literal which is not in the ignore list
				if (!ignored.contains(name.toLowerCase())) {
					param.setName(name + sb.toString());
					return;
				}
			} else if (p.isParameterized()) {
				sb.insert(0, "-" + p.getParameterName()); //$NON-NLS-1$
			}
		}

		// Fallback when no path segment qualifies: the name becomes the first query parameter name
		// that holds a letter and is not ignored, with no suffix. If none qualifies, the name is
		// left unchanged.
		for (QuerySegment q : param.getQuerySegments()) {
			String name = q.getParameterName();
			if (name != null && name.matches(".*[a-zA-Z]+.*") && !ignored.contains(name.toLowerCase())) { //$NON-NLS-1$
				param.setName(name);
				return;
			}
		}

	}

	public static ParameterizedURL createFromURL(String urlString, final boolean forceLiterals, String... literals) throws MalformedURLException {
		ParameterizedURL ret;
		try {
			URL url = new URL(urlString);
			ret = createFromURL(url.getPath(), url.getQuery(), forceLiterals, literals);
		} catch (MalformedURLException e) {
			// no usable protocol given, so parse it as a file path
			URL url = new URL("file://" + urlString); //$NON-NLS-1$
			ret = createFromURL(url.getPath(), url.getQuery(), forceLiterals, literals);
		}
		return ret;
	}

	private static ParameterizedURL createFromURL(String path, String query, boolean forceLiterals, String... literals){
		// Null or empty literals fall back to the single "/" separator.
		if (literals == null || literals.length == 0) {
			literals = getDefaultLiterals();
		}

		Parser parser = new Parser(literals);
		return parser.parse(path, query, forceLiterals);
	}

	private static class Parser {

		private final String[] literals;

		private Parser(String[] literals) {
			this.literals = literals;
		}

		private ParameterizedURL parse(String path, String query, boolean forceLiterals){
			ParameterizedURL ret = new ParameterizedURL("");
			// In the else branch the parameter text is never empty, because path.startsWith failed
			// for every literal, so none occurs at index 0.
			while (path.length() != 0) {
				if (startsWithLiteral(path)) {
					String literal = getNextLiteral(path);
					ret.addPathSegment(PathSegment.literal(literal));
					path = path.substring(literal.length());
				} else {
					String parameter = getNextParameter(path);
					// Pieces between literals become expandable string parameters named after
					// their own text only when there is no query and forceLiterals is false.
					// Otherwise they stay literals. Example: "/users/42" gives "/", parameter
					// "users", "/", parameter "42", while "/users/42?x=1" gives four literals.
					if ((!StringUtils.isNotEmpty(query)) && !forceLiterals) {
						ret.addPathSegment(new PathSegment(parameter, parameter, NativeTypes.STRING.getInstance(), true));
					} else {
						ret.addPathSegment(PathSegment.literal(parameter));
					}
					path = path.substring(parameter.length());
				}
			}

			if (query != null) {
				// String.split drops trailing empty strings, so "a=1&" yields one segment. An
				// empty query string still yields one segment with an empty name.
				String[] queries = query.split(PARAM_SEPARATOR);
				for (String q : queries) {
					// Only the first "=" splits: "a=b=c" uses "a" as both parameterName and
					// queryName and "b=c" as the value. "flag" with no "=" becomes a non-pair
					// segment with an empty value.
					int separatorIndex = q.indexOf(PAIR_SEPARATOR);
					boolean nameValuePair = (separatorIndex != -1);
					if (nameValuePair) {
						String queryName = q.substring(0, separatorIndex);
						String parameterName = queryName;
						String literalValue = q.substring(separatorIndex + 1);
						ret.addQuerySegment(new QuerySegment(literalValue, parameterName, NativeTypes.STRING.getInstance(),
								true, nameValuePair, queryName, true));
					} else {
						ret.addQuerySegment(new QuerySegment("", q, NativeTypes.STRING.getInstance(), true, //$NON-NLS-1$
								nameValuePair, q, true));
					}
				}
			}

			setDefaultName(ret, Collections.<String> emptySet());

			return ret;
		}

		private String getNextParameter(String path) {
			String parameterName = path;
			// Finds the earliest occurrence of any literal. The parameter is the text before it,
			// or the whole remaining path when no literal occurs.
			int nextLiteralStartIndex = Integer.MAX_VALUE;
			for (String l : this.literals) {
				int indexOf = path.indexOf(l);
				if (indexOf < nextLiteralStartIndex && indexOf > -1) {
					nextLiteralStartIndex = indexOf;
					parameterName = path.substring(0, indexOf);
				}
			}

			return parameterName;
		}

		/**
		 * Returns the first literal in array order that prefixes the path, so array order decides
		 * between overlapping literals. parse calls it only after startsWithLiteral succeeded, so
		 * it returns a literal there, never null.
		 */
		private String getNextLiteral(String path){
			for (String l : this.literals) {
				if (path.startsWith(l)) {
					return l;
				}
			}
			return null;
		}


		private boolean startsWithLiteral(String path) {
			for (String l: this.literals) {
				if (path.startsWith(l)) {
					return true;
				}
			}
			return false;
		}

	}

	public static String[] getDefaultLiterals() {
		// Builds a new array on each call, so a caller that changes one cannot alter later
		// defaults.
		return new String[] {"/"}; //$NON-NLS-1$
	}

	@Override
	public boolean isSubstitutableFor(ParameterizedURL search) {

		if (search == null) {
			return false;
		}

		// Path segments are checked first, and any failing step returns false at once.
		if (!Substitutables.isSubstitutableFor(this.pathSegments,
				search.pathSegments)){
			return false;
		}


		// Query segments are split into name-value pairs keyed by query name and plain segments.
		// Both groups must pass the substitutability check.
		Multimap<String, QuerySegment> thisNamed = ArrayListMultimap.create();
		List<QuerySegment> thisUnnamed = new ArrayList<>();
		sort(thisNamed, thisUnnamed, this.querySegments );

		Multimap<String, QuerySegment> thatNamed = ArrayListMultimap.create();
		List<QuerySegment> thatUnnamed = new ArrayList<>();
		sort(thatNamed, thatUnnamed, search.querySegments );

		if (!Substitutables.isSubstitutableFor(thisNamed, thatNamed)){
			return false;
		}

		if (!Substitutables.isSubstitutableFor(thisUnnamed, thatUnnamed)){
			return false;
		}

		return true;

	}


	/**
	 * Sort the query segments. If they have a key (i.e. name-value pair) then place them in
	 * a multimap, other wise add them to a list. Later the list and multimap can then be checked
	 * in isSubstitutableFor
	 *
	 * @param named multimap of key-segment
	 * @param unnamed list of unnamed pairs
	 * @param segments the elements to be sorted into the named multimap or the unnamed list
	 */
	private static void sort(Multimap<String, QuerySegment> named, List<QuerySegment> unnamed, Iterable<? extends QuerySegment> segments) {
		for (QuerySegment s : segments) {
			if (s.isNameValuePair()){
				named.put(s.getQueryName(), s);
			} else {
				unnamed.add(s);
			}
		}
	}

	public boolean merge(ParameterizedURL search) {
		// Always returns false and changes neither URL.
		return false;
	}

	public static ParameterizedURL createFromCurliesPath(String curliesPath) throws MalformedURLException {
		// forceLiterals is true, so every piece comes back as a literal. Literals that are exactly
		// one {name} token are then swapped for string parameters. Example: "/users/{id}" gives
		// "/", "users", "/" and parameter "id".
		ParameterizedURL url = createFromURL(curliesPath, true);
		List <PathSegment> copy = null;

		List<PathSegment>source = url.getPathSegments();
		for (int i = 0; i < source.size(); i ++) {
			PathSegment path = source.get(i);
			String literal = path.getLiteral();
			if (literal != null) {
				Matcher m = CURLIES.matcher(literal);
				if (m.matches()) {
					if (copy == null) {
						// The copy is needed because source is a read-only view of the live list,
						// and setPathSegments clears that list before it reads its argument.
						copy = new ArrayList<>(source);
					}
					copy.set(i, PathSegment.parameter(m.group(1), NativeTypes.STRING.getInstance()));
				}
			}
		}
		if (copy != null) {
			url.setPathSegments(copy);
		}
		return url;
	}


	public boolean hasParameterizedSegments() {
		// Any query segment counts, whatever its own flags. Failing that, at least one
		// parameterized path segment is needed.
		if (hasQuerySegments()) {
			return true;
		}
		for (PathSegment path : getPathSegments()) {
			if (path.isParameterized()) {
				return true;
			}
		}
		return false;
	}

}
