/*
 * Fixed schema source for multipart/form-data messages: the schema type constant is handed to the
 * superclass, and the schema definition is a resource file found through the HTTP plugin id.
 */
package com.talnoro.a3.http.webforms.multipart.schema;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class WebFormMultipartSchemaSource extends FixedSchemaSource {

	private static final String WEBFORM_MESSAGE_SCHEMA_FILE = "com/talnoro/a3/http/schema/WebFormMultipartSchema.gsc";

	private static final String PLUGIN_ID = "com.talnoro.http";

	public static final SchemaType WEBFORM_MULTIPART_SCHEMA_TYPE = new SchemaType("multipart/form-data", null);

	public WebFormMultipartSchemaSource() {
		super(WEBFORM_MULTIPART_SCHEMA_TYPE);
	}

	@Override
	public URL getURL() {
		// The URL is resolved anew on every call and not cached.
		return GeneralUtils.getResourceURL(PLUGIN_ID, WEBFORM_MESSAGE_SCHEMA_FILE);
	}
}
