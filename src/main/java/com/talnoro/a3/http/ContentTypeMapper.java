/*
 * Classifies an HTTP Content-Type string into a message type id by trying case-insensitive regex
 * matchers in list order and returning the id of the first one that matches the whole string. The
 * singleton constructor fills the list once: matchers from the system property go first, so they
 * take precedence over the built-in text rules, and a final '.*' rule maps whatever is left to the
 * byte array type.
 */
package com.talnoro.a3.http;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public enum ContentTypeMapper {

	INSTANCE;

	private static final String CUSTOM_MATCHER_PROPERTY = "http.content.type.matchers";

	static Pattern asPattern(String s) {
		return Pattern.compile(s, Pattern.CASE_INSENSITIVE);
	}

	private static class ContentTypeMatcher {
		private final Pattern m_regex;
		private final String m_httpMessageTypeId;

		public ContentTypeMatcher(Pattern regex, String httpMessageTypeId) {
			m_regex = regex;
			m_httpMessageTypeId = httpMessageTypeId;
		}

		public String match(String contentType) {
			return matches(m_regex, contentType) ? m_httpMessageTypeId : null;
		}
	}

	/**
	 * Uses matches(), so the pattern must cover the entire string rather than a substring; this is
	 * why most patterns end in '.*' and why '^$' fits only the empty string.
	 */
	public static boolean matches(Pattern pattern, String contentType){
		return pattern.matcher(contentType).matches();
	}

	private final List<ContentTypeMatcher> m_matchers = new ArrayList<ContentTypeMatcher>();

	/**
	 * A null content type gives null; for example 'application/json; charset=UTF-8' fails
	 * 'text/.*' but fits the charset rule, so it yields the text id.
	 */
	public String getIdFromContentType(String contentType) {
		if (contentType != null) {
			for (ContentTypeMatcher m : m_matchers) {
				String ret = m.match(contentType);

				if (ret != null) {
					return ret;
				}
			}
		}

		return null;
	}

	public boolean isText(String contentType) {
		return "http.text.message.type".equals(getIdFromContentType(contentType));
	}

	private ContentTypeMapper() {
		X_initialiseCustomMatchers();

		X_addMatcher("text/.*", "http.text.message.type");
		X_addMatcher(".*; ?charset=.*", "http.text.message.type");
		X_addMatcher(ContentTypes.JSON_FORMAT_PATTERN, "http.text.message.type");
		X_addMatcher("application/x-javascript.*", "http.text.message.type");
		X_addMatcher("application/x-www-form-urlencoded.*", "http.text.message.type");
		X_addMatcher(ContentTypes.XML_FORMAT_PATTERN, "http.text.message.type");
		X_addMatcher("^$", "http.text.message.type");
		X_addMatcher(".*", "http.byte.array.message.type");
	}

	private void X_initialiseCustomMatchers() {
		String customDefinitions = System.getProperty(CUSTOM_MATCHER_PROPERTY);
		if (customDefinitions == null) {
			return;
		}

		// Expects comma-separated 'regex;typeId' pairs, such as
		// 'image/svg.*;http.text.message.type'; a definition without ';' gets an empty id, and
		// because of the splitting a regex can contain neither ',' nor ';'.
		for (String definition : customDefinitions.split(",")) {
			String[] defParts = definition.split(";");

			String regex = defParts[0];
			String type = defParts.length > 1 ? defParts[1] : "";
			X_addMatcher(regex, type);
		}
	}

	private void X_addMatcher(Pattern pattern, String messageTypeId) {
		m_matchers.add(new ContentTypeMatcher(pattern, messageTypeId));
	}

	private void X_addMatcher(String pattern, String messageTypeId) {
		try {
			X_addMatcher(asPattern(pattern), messageTypeId);
		} catch (PatternSyntaxException pse) {
			// A bad regex is logged and skipped instead of failing creation of the singleton, so
			// the remaining matchers are still registered.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to register http type matcher: " + pse.getMessage(), pse);
		}
	}
}
