// Stand-in for the host product's mapping of field types to those a formatter supports.
package com.talnoro.type;

public interface TypeMapper {

	/** The supported type to use for type; by default the type itself. */
	default Type mapType(Type type) {
		return type;
	}

	/** The type, out of the eligible ones, to use for t; by default mapType(t). */
	default Type mapPrimitiveType(TypeList eligibleTypes, Type t) {
		return mapType(t);
	}
}
