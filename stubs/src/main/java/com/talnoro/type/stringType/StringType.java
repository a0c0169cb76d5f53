// Stand-in for the host product's String field type.
package com.talnoro.type.stringType;

import com.talnoro.type.Type;

public final class StringType extends Type {

	private static final StringType INSTANCE = new StringType();

	private StringType() {
		super(7, "String");
	}

	public static Type getInstance() {
		return INSTANCE;
	}
}
