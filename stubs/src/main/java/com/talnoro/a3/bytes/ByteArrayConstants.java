// Stand-in for the host product's byte array formatter constants.
package com.talnoro.a3.bytes;

import com.talnoro.schema.SchemaType;

/** The schema type of the host's byte array encoding formatter. */
public final class ByteArrayConstants {

	public static final SchemaType INLINE_SCHEMA_TYPE = new SchemaType("byte_array_inline_schemasource", "ByteArray");

	private ByteArrayConstants() {
	}
}
