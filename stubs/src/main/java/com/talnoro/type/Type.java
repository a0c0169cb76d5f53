// Stand-in for the host product's field type.
package com.talnoro.type;

import java.nio.charset.StandardCharsets;

public class Type {

	private final int type;
	private final String name;

	public Type(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/** The type's numeric id (see NativeTypes). */
	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/** The value as text: null stays null, bytes are read as UTF-8. */
	public String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
