// Stand-in for the host product's built-in field types.
package com.talnoro.type;

import com.talnoro.type.byteArray.ByteArrayType;
import com.talnoro.type.stringType.StringType;

public enum NativeTypes {
	BOOLEAN(1, "boolean"),
	BYTE(2, "byte"),
	SHORT(3, "short"),
	INT(4, "int"),
	LONG(5, "long"),
	FLOAT(6, "float"),
	STRING(7, "String"),
	DOUBLE(8, "double"),
	DATE(9, "Date"),
	DATETIME(10, "DateTime"),
	TIME(11, "Time"),
	BYTE_ARRAY(12, "byte[]"),
	MESSAGE(13, "Message");

	private final int type;
	private final String name;
	private Type instance;

	NativeTypes(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/** The Type object of this native type (one per constant). */
	public synchronized Type getInstance() {
		if (instance == null) {
			if (this == STRING) {
				instance = StringType.getInstance();
			} else if (this == BYTE_ARRAY) {
				instance = ByteArrayType.getInstance();
			} else {
				instance = new Type(type, name);
			}
		}
		return instance;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/** The constant with the given numeric id, or null. */
	public static NativeTypes forType(int type) {
		for (NativeTypes t : values()) {
			if (t.type == type) {
				return t;
			}
		}
		return null;
	}
}
