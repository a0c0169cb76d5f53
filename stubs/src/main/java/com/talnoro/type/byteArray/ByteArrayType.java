// Stand-in for the host product's byte array field type.
package com.talnoro.type.byteArray;

import com.talnoro.type.Type;

public final class ByteArrayType extends Type {

	private static final ByteArrayType INSTANCE = new ByteArrayType();

	private ByteArrayType() {
		super(12, "byte[]");
	}

	public static Type getInstance() {
		return INSTANCE;
	}
}
