// Stand-in for the host product's content-type encoding matcher.
package com.talnoro.utils.http.mimetypes;

import javax.mail.internet.ContentType;

/** Knows the character encoding of bodies of some content types. */
public interface ContentTypeEncodingMatcher {

	boolean matches(ContentType contentType);

	/** The encoding the content declares or shows, or null if it cannot tell. */
	String getEncoding(byte[] content);

	String getDefaultEncoding();
}
