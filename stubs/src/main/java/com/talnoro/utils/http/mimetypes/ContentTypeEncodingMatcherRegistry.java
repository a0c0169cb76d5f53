// Stand-in for the host product's registry of content-type encoding matchers.
package com.talnoro.utils.http.mimetypes;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.ContentType;

/**
 * The encoding matchers of the content types the host knows. JSON (application/json and +json) is
 * built in: its encoding shows in the zero bytes of the first four (RFC 4627), UTF-8 otherwise.
 */
public enum ContentTypeEncodingMatcherRegistry {
	INSTANCE;

	private final List<ContentTypeEncodingMatcher> matchers = new CopyOnWriteArrayList<>();

	ContentTypeEncodingMatcherRegistry() {
		matchers.add(new JsonMatcher());
	}

	/** Registered matchers come before the built-in ones. */
	public void register(ContentTypeEncodingMatcher matcher) {
		matchers.add(0, matcher);
	}

	/** The matcher for the content type, or null when none matches. */
	public ContentTypeEncodingMatcher getMatcherFor(ContentType contentType) {
		return matchers.stream().filter(m -> m.matches(contentType)).findFirst().orElse(null);
	}

	private static final class JsonMatcher implements ContentTypeEncodingMatcher {

		@Override
		public boolean matches(ContentType contentType) {
			String subType = contentType.getSubType();
			return "application".equalsIgnoreCase(contentType.getPrimaryType()) && subType != null
					&& (subType.equalsIgnoreCase("json") || subType.toLowerCase().endsWith("+json"));
		}

		@Override
		public String getEncoding(byte[] content) {
			if (content.length >= 4) {
				boolean[] zero = { content[0] == 0, content[1] == 0, content[2] == 0, content[3] == 0 };
				if (zero[0] && zero[1] && zero[2] && !zero[3]) {
					return "UTF-32BE";
				}
				if (!zero[0] && zero[1] && zero[2] && zero[3]) {
					return "UTF-32LE";
				}
				if (zero[0] && !zero[1] && zero[2] && !zero[3]) {
					return StandardCharsets.UTF_16BE.name();
				}
				if (!zero[0] && zero[1] && !zero[2] && zero[3]) {
					return StandardCharsets.UTF_16LE.name();
				}
			}
			return getDefaultEncoding();
		}

		@Override
		public String getDefaultEncoding() {
			return StandardCharsets.UTF_8.name();
		}
	}
}
