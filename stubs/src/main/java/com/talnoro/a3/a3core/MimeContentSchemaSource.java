// Stand-in for the host product's "Mime Content" schema source.
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

public final class MimeContentSchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("mime_content", "Mime Content");

	private MimeContentSchemaSource() {
	}
}
