// Stand-in for the host product's JSON schema simple types.
package com.talnoro.json.schema;

/** The values of a JSON schema's "type". */
public enum SimpleType {
	ARRAY, BOOLEAN, INTEGER, NULL, NUMBER, OBJECT, STRING;

	/** The type of a name such as "object", or null for an unknown name. */
	public static SimpleType forName(String name) {
		for (SimpleType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}
}
