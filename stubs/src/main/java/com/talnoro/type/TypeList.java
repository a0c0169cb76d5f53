// Stand-in for the host product's list of field types.
package com.talnoro.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TypeList {

	private final List<Type> types = new ArrayList<>();

	public TypeList() {
	}

	public TypeList(Collection<Type> types) {
		this.types.addAll(types);
	}

	public void add(Type type) {
		types.add(type);
	}

	public boolean contains(Type type) {
		return types.contains(type);
	}

	public List<Type> toList() {
		return new ArrayList<>(types);
	}
}
