/*
 * Splits a base URI that may hold `{var}` placeholders into scheme, host, port and base path, all
 * during construction. Variables that have a default value are substituted first. If no
 * placeholder is left, `java.net.URI` parses the string. Otherwise it is split by hand, and each
 * remaining placeholder in host, port and path becomes a tag reference named by the tag function,
 * with an environment property recorded for it.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplatedUriParser  {

	private static final UnaryOperator<String> IDENTITIY_FUNCTION = s -> s;

	/**
	 * Matches `{name}`, `{+name}` and `{#name}`. Group 1 is the name, made of word characters and
	 * '%'.
	 */
	public static final Pattern URI_TEMPLATE_VAR_PATTERN = Pattern.compile("\\{[+#]?([\\w%]+)}");

	private String scheme = "";
	private String host = "";
	private String port = "";
	private String basePath = "";
	private final Set<EnvironmentProperty> tags = new HashSet<>();
	private final VariableInfo variableInfo;
	private final UnaryOperator<String> tagNameFunction;


	public TemplatedUriParser(String baseUri, UnaryOperator<String> tagNameFunction, VariableInfo variableInfo) throws URISyntaxException  {
		// Without a tag function, names pass through unchanged. Without variable info, no variable
		// has a default or a description.
		this.tagNameFunction = Optional.ofNullable(tagNameFunction).orElse(IDENTITIY_FUNCTION);
		this.variableInfo = Optional.ofNullable(variableInfo).orElseGet(VariableInfo::new);
		parse(baseUri);
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getBasePath() {
		return basePath;
	}

	public Set<EnvironmentProperty> getEnvironmentProperties() {
		return tags;
	}

	private void parse(String baseUri) throws URISyntaxException  {
		if (baseUri == null) {
			return;
		}

		// Variables with no default keep their braces and become tags later.
		for (String varName : variableInfo.getVariableNames()) {
			baseUri = replaceVariable(baseUri, varName, variableInfo.getDefaultValue(varName));
		}

		if (!URI_TEMPLATE_VAR_PATTERN.matcher(baseUri).find()) {
			parseAsUri(baseUri);
		} else {
			parseAsUriTemplate(baseUri);
		}

		// For example "/v1//" becomes "/v1", and "/" becomes "".
		basePath = removeTrailingSlashes(basePath);
	}

	/**
	 * A null value leaves the template as it is. For example, "version" with "v2" turns
	 * "{Version}/x" into "v2/x".
	 */
	private String replaceVariable(String templateUri, String varName, String replacementValue) {
		if (replacementValue != null) {
			// Case-insensitive; the name and the value are quoted, so they are taken literally.
			templateUri = templateUri.replaceAll("(?i)\\{" + Pattern.quote(varName) + "\\}", Matcher.quoteReplacement(replacementValue));
		}

		return templateUri;
	}

	private void parseAsUriTemplate(String baseUri) {
		baseUri = extractScheme(baseUri);
		// When there is neither a scheme nor a leading "//", the whole string is the base path and
		// host and port stay empty.
		if(StringUtils.isBlankOrNull(scheme) && !baseUri.startsWith("//")) {
			//no scheme, nor "//" so the baseURI is just a basePath
			basePath = baseUri;
		} else {
			//[scheme://host][/path][?query][#fragment] or [//host][/path][?query][#fragment]
			findHostAndPortInBaseUri(baseUri);
		}

		// Tags replace placeholders only after the split, so the scheme keeps any braces as they
		// are.
		host = convertParamsToTags(host);
		port = convertParamsToTags(port);
		basePath = convertParamsToTags(basePath);
	}

	private String removeTrailingSlashes(String basePath) {
		StringBuilder sb = new StringBuilder(basePath);
		while( !(sb.length() == 0) && (sb.charAt(sb.length() - 1) == '/')){
			    sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private void parseAsUri(String baseUri) throws URISyntaxException  {
		URI uri = new URI(baseUri);
		basePath = uri.getPath();
		if (uri.getScheme() != null) {
			scheme = uri.getScheme();
		}

		// An absent port (-1) leaves `port` as an empty string.
		if (uri.getHost() != null) {
			host = uri.getHost();

			if (uri.getPort() != -1) {
				port = String.valueOf(uri.getPort());
			}
		}
	}

	private void findHostAndPortInBaseUri(String baseUri) {
		if (baseUri.startsWith("//"))
		{
			baseUri = baseUri.substring(2);
		}

        int pathIndex = baseUri.indexOf('/');
        String authority;
        if (pathIndex == -1) {
            // With no '/', the whole rest is the authority and the base path stays empty.
            authority = baseUri.substring(0, baseUri.length());
        } else {
            authority = baseUri.substring(0, pathIndex);
            basePath = baseUri.substring(pathIndex);
        }

		Pattern pattern = Pattern.compile("^.+:([^]]+)$");
		Matcher portMatcher = pattern.matcher(authority);

		if (portMatcher.find()) {
			port = portMatcher.group(1);
		}

		// When a port was captured, the host is the authority minus ':' and the port. For example,
		// "api:{port}" with port "{port}" cuts 7 characters and leaves "api".
		if (!Strings.isNullOrEmpty(port)) {
			host = authority.substring(0, authority.length() - (":" + port).length());
		} else {
			host = authority;
		}
	}

	/**
	 * Braces are allowed in the scheme. For example, "{scheme}://host/x" sets the scheme to
	 * "{scheme}" and returns "host/x", while a string without "://" is returned unchanged.
	 */
	private String extractScheme(String baseUri) {
		// baseUri could have variable schemes
		Pattern schemePattern = Pattern.compile("(^[a-zA-Z{][a-zA-Z0-9_.+\\-{%}]*):\\/\\/.*");

		Matcher matcher = schemePattern.matcher(baseUri);
		if (matcher.matches()) {
			scheme = matcher.group(1);

			baseUri = baseUri.substring((scheme + "://").length());
		}

		return baseUri;
	}


	/**
	 * Replaces the templated variable references in the given URL-template (e.g. /{version}/{orgName}/{repoName}) with tag references,
	 * and records an environment property for each of them.
	 *
	 * @param uriTemplateString
	 *            a URL string, representing a template. Templated variables are surrounded in curly braces. If no valid templated variables are found in this string, the method returns this
	 *            unchanged value.
	 * @return a new string, containing tag references in place of the templated variables.
	 */
	private String convertParamsToTags(String uriTemplateString) {
		Matcher matcher = URI_TEMPLATE_VAR_PATTERN.matcher(uriTemplateString);
		StringBuffer newUriBuffer = new StringBuffer();

		while (matcher.find()) {
			String parameterKey = matcher.group(1);

			// The tag name goes through the naming function, while the default value and
			// description are looked up by the raw placeholder name.
			String match = tagNameFunction.apply(parameterKey);

			matcher.appendReplacement(newUriBuffer, TagUtils.asTagReference(match));
			tags.add(new EnvironmentProperty(match, variableInfo.getDefaultValue(parameterKey), variableInfo.getDescription(parameterKey)));
		}
		matcher.appendTail(newUriBuffer);
		return newUriBuffer.toString();
	}
}
