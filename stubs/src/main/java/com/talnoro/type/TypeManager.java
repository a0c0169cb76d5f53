// Stand-in for the host product's registry of field types.
package com.talnoro.type;

public final class TypeManager {

	public static final TypeManager INSTANCE = new TypeManager();

	private TypeManager() {
	}

	/** The native type with the given id, or null. */
	public Type getNativeType(int type) {
		NativeTypes t = NativeTypes.forType(type);
		return t == null ? null : t.getInstance();
	}

	/** The types offered by default: the native types other than MESSAGE. */
	public TypeList getDefaultTypes() {
		TypeList list = new TypeList();
		for (NativeTypes t : NativeTypes.values()) {
			if (t != NativeTypes.MESSAGE) {
				list.add(t.getInstance());
			}
		}
		return list;
	}
}
