// Stand-in for the host product's schema definition.
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A complex element: its name and the fields (assoc defs) it holds, in order. */
public class Definition extends SchemaElement {

	private boolean m_nameFixed;
	private int m_minChild;
	private int m_maxChild = -1;
	private final List<AssocDef> m_children = new ArrayList<>();

	public boolean isNameFixed() {
		return m_nameFixed;
	}

	public void setNameFixed(boolean nameFixed) {
		m_nameFixed = nameFixed;
	}

	public int getMinChild() {
		return m_minChild;
	}

	public void setMinChild(int minChild) {
		m_minChild = minChild;
	}

	/** -1 means unbounded. */
	public int getMaxChild() {
		return m_maxChild;
	}

	public void setMaxChild(int maxChild) {
		m_maxChild = maxChild;
	}

	public void addChild(AssocDef child) {
		m_children.add(child);
	}

	public List<AssocDef> getChildrenRO() {
		return Collections.unmodifiableList(m_children);
	}
}
