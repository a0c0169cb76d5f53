// Stand-in for the host product's plain text schema source.
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

public final class TextSchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("text", "Text");

	private TextSchemaSource() {
	}
}
