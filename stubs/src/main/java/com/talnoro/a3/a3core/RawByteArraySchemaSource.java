// Stand-in for the host product's byte array schema source.
package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

public final class RawByteArraySchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("byte_array", "Byte Array");

	private RawByteArraySchemaSource() {
	}
}
