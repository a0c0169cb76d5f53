/*
 * Shared constants for URL-encoded web forms: the media type name, ids linking the recogniser,
 * expander and text format, the UTF-8 charset for URL encoding, and the delimiters of bodies such
 * as a=1&b=2.
 */
package com.talnoro.a3.http.webforms.urlencoded;

public interface WebFormUrlEncodedPluginConstants {

	static final String WEBFORM_SCHEMA_NAME = "application/x-www-form-urlencoded";

	/*
	 * Contributed module IDs
	 */
	static final String WEBFORM_FIELD_EXPANDER_ID = "webform.urlencoded.fieldexpander";
	static final String WEBFORM_CONTENT_RECOGNITION_ID = "webform.urlencoded.content.recognition";
	static final String WEBFORM_TEXT_NODE_FORMAT_ID = "webform.urlencoded.text.node.format";

	static final String URL_ENCODING_CHARSET = "UTF-8";

	/* Name value pair delimiter */
	static final String NVP_DELIMITER = "&";

	/* Name and value separator */
	static final char NVP_SEPARATOR = '=';
}
