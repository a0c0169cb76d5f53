// Stand-in for the host product's list of schema elements (roots, definitions, scalars).
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Elements in the order added, found by position or by id. */
public class SchemaElementList<T extends SchemaElement> implements Iterable<T> {

	private final List<T> m_children = new ArrayList<>();

	public void addChild(T child) {
		m_children.add(child);
	}

	public T getChild(int index) {
		return m_children.get(index);
	}

	/** The first element with this id, or null. */
	public T getChild(String id) {
		for (T child : m_children) {
			if (id != null && id.equals(child.getID())) {
				return child;
			}
		}
		return null;
	}

	public int getChildCount() {
		return m_children.size();
	}

	public List<T> getChildrenRO() {
		return Collections.unmodifiableList(m_children);
	}

	@Override
	public Iterator<T> iterator() {
		return getChildrenRO().iterator();
	}
}
