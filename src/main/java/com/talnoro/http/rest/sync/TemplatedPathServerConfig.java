/*
 * Parses a server base URI, which may contain URI template variables such as {version}, into
 * scheme, host, port and base path, recording each remaining variable as an environment property.
 * Variables named in the replacement map are substituted first. A URI with no variables left goes
 * through java.net.URI, resolved against the source location if relative. A templated URI is split
 * by hand, and its variables are rewritten as tag references. All parsing happens once in the
 * constructor, and any part not found keeps its empty-string default.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;
import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplatedPathServerConfig implements RestApiServerConfig {

	private static final Pattern URI_TEMPLATE_VAR_PATTERN = Pattern.compile("\\{[+#]?([\\w%]+)}");
	private String scheme = "";
	private String host = "";
	private String port = "";
	private String basePath = "";
	private final Set<EnvironmentProperty> tags = new HashSet<EnvironmentProperty>();
	private final ParamInfoSupplier paramInfoSupplier;
	private final Function<String, String> tagNameFunction;
	private final URI locationUri;
	
	public TemplatedPathServerConfig (
			String baseUri, URI locationUri, Function<String, String> tagNameFunction,
			ParamInfoSupplier paramInfoSupplier, Map<String,String> variableReplacements) {
		// These three fields must be assigned before parse runs, because parsing reads all of
		// them.
		this.locationUri = locationUri;
		this.tagNameFunction = tagNameFunction;
		this.paramInfoSupplier = paramInfoSupplier;
		parse(baseUri, variableReplacements);
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getPort() {
		return port;
	}

	@Override
	public String getBasePath() {
		return basePath;
	}
	
	@Override
	public Set<EnvironmentProperty> getEnvironmentProperties() {
		return tags;
	}

	private void parse(String baseUri, Map<String, String> variableReplacements) {
		if (baseUri == null) {
			return;
		}

		if (variableReplacements != null) {
			for (Map.Entry<String, String> replace : variableReplacements.entrySet()) {
				String key = replace.getKey();
				String value = replace.getValue();
				if (value != null) {
					// Substitution is case-insensitive and literal: quote stops the key acting as
					// a regex, and quoteReplacement keeps $ or \ in the value literal. For
					// example, key version with value v2 turns {Version} into v2. A null value
					// leaves the variable in place, so it later becomes a tag.
					String regex = "(?i)\\{" + Pattern.quote(key) + "\\}";
					baseUri = baseUri.replaceAll(regex, Matcher.quoteReplacement(value));
				}
			}
		}

		if (!URI_TEMPLATE_VAR_PATTERN.matcher(baseUri).find()) {
			parseAsUri(baseUri);
		} else {			
			parseAsUriTemplate(baseUri);
		}
		// Applies to both parsing routes; for example, "/api/v1//" becomes "/api/v1".
		basePath = removeTrailingSlashes(basePath);
	}

	private void parseAsUriTemplate(String baseUri) {
		baseUri = extractScheme(baseUri);
		// Without a scheme and without a leading //, the template is treated as a bare path, and
		// scheme, host and port are taken from the source location.
		if (StringUtils.isBlankOrNull(scheme) && !baseUri.startsWith("//")) {
			findHostAndPortFromSource();
			basePath = baseUri;
		}else{
			findHostAndPortInBaseUri(baseUri);
		}
		// Conversion runs after splitting so each variable stays in the part where it appeared;
		// the scheme itself is never converted.
		host = convertParamsToTags(host);
		port = convertParamsToTags(port);
		basePath = convertParamsToTags(basePath);
	}

	private String removeTrailingSlashes(String basePath) {
		StringBuilder sb = new StringBuilder(basePath);
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private void parseAsUri(String baseUri) {
		URI uri;
		try {
			uri = new URI(baseUri);
			// A relative base URI such as "/api" is resolved against the source location so it
			// picks up that location's scheme and host.
			if (!uri.isAbsolute() && locationUri != null) {
				uri = locationUri.resolve(uri);
			}
			basePath = uri.getPath();

		} catch (URISyntaxException e) {
			// On a syntax error, the source location is used for scheme, host and port, while
			// basePath stays empty.
			Logger.getLogger(getClass().getName()).info(MessageFormat.format(GHMessages.RamlServerConfig_InvalidUriMessage, e.getMessage()));
			uri = locationUri; 
		}
		if (uri == null) {
			return;
		}
		// Only exactly lower-case http or https is adopted as the scheme; any other scheme leaves
		// it empty.
		if (uri.getScheme() != null && uri.getScheme().matches("https?")) {
			scheme = uri.getScheme();
		}

		if (uri.getHost() != null) {
			host = uri.getHost();
			// A value of -1 means the URI has no explicit port, so port stays empty.
			if (uri.getPort() != -1) {
				port = String.valueOf(uri.getPort());
			}
		}
	}
	
	private void findHostAndPortInBaseUri(String baseUri) {
		if (baseUri.startsWith("//")) {
			baseUri = baseUri.substring(2);
		}
		
		int pathIndex = baseUri.indexOf('/');
		String authority;
		if (pathIndex == -1) {
			authority = baseUri.substring(0, baseUri.length());
		} else {
			authority = baseUri.substring(0, pathIndex);
			basePath = baseUri.substring(pathIndex);
		}
		// Takes the text after the last colon as the port, provided something precedes the colon
		// and no ] follows it, so "[::1]" keeps its tail while "{host}:8080" gives port 8080 and
		// host {host}.
		Matcher portMatcher = Pattern.compile("^.+:([^]]+)$").matcher(authority);
		if (portMatcher.find()) {
			port = portMatcher.group(1);
		}
		if (!Strings.isNullOrEmpty(port)) {		
			host = authority.substring(0, authority.length() - (":" + port).length());
		} else {
			host = authority;
		}
	}
	
	private String extractScheme(String baseUri) {
		// The scheme may begin with { and contain braces or %, so a templated scheme such as
		// {proto}:// is captured too; the text after :// is returned.
		Pattern schemePattern = Pattern.compile("(^[a-zA-Z{][a-zA-Z0-9_.+\\-{%}]*):\\/\\/.*");
		Matcher matcher = schemePattern.matcher(baseUri);
		if (matcher.matches()) {
			scheme = matcher.group(1);
			baseUri = baseUri.substring((scheme + "://").length());
		}
		return baseUri;
	}

	private String convertParamsToTags(String uriTemplateString) {
		Matcher matcher = URI_TEMPLATE_VAR_PATTERN.matcher(uriTemplateString);
		StringBuffer newUriBuffer = new StringBuffer();
		while (matcher.find()) {
			String parameterKey = matcher.group(1);
			// tagNameFunction maps the raw variable name to the tag name, which is used both in
			// the reference and in the property; the default value and description are looked up
			// by the raw name.
			String match = tagNameFunction.apply(parameterKey);
			matcher.appendReplacement(newUriBuffer, TagUtils.asTagReference(match));
			tags.add(new EnvironmentProperty(match, paramInfoSupplier.getDefaultValue(parameterKey), paramInfoSupplier.getDescription(parameterKey) ));
		}
		matcher.appendTail(newUriBuffer);
		return newUriBuffer.toString();
	}

	/**
	 * Mirrors the scheme, host and port step of parseAsUri but reads the source location directly;
	 * it is used only when the template is a bare path.
	 */
	private void findHostAndPortFromSource(){
		if (locationUri == null) {
			return;
		}
		if(!StringUtils.isBlankOrNull(locationUri.getScheme()) && locationUri.getScheme().matches("https?")) {
			scheme = locationUri.getScheme();
		}

		if (locationUri.getHost() != null) {
			host = locationUri.getHost();
			if (locationUri.getPort() != -1) {
				port = String.valueOf(locationUri.getPort());
			}
		}
	}
}
