// Stand-in for the host product's schema field (association) definition.
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A field of a definition. Its id names a scalar ("#String") or a definition. One without an id
 * that holds child assoc defs is a choice between them.
 */
public class AssocDef extends SchemaElement {

	private boolean m_noEmptyNames;
	private boolean m_nameFixed = true;
	private boolean m_idFixed;
	private int m_minOccurs = 1;
	private int m_maxOccurs = 1;
	private int m_defaultOccurs;
	private int m_group;
	private String m_value;
	private final List<AssocDef> m_children = new ArrayList<>();

	public boolean isNoEmptyNames() {
		return m_noEmptyNames;
	}

	public void setNoEmptyNames(boolean noEmptyNames) {
		m_noEmptyNames = noEmptyNames;
	}

	public boolean isNameFixed() {
		return m_nameFixed;
	}

	public void setNameFixed(boolean nameFixed) {
		m_nameFixed = nameFixed;
	}

	public boolean isIDFixed() {
		return m_idFixed;
	}

	public void setIDFixed(boolean idFixed) {
		m_idFixed = idFixed;
	}

	public int getMinOccurs() {
		return m_minOccurs;
	}

	public void setMinOccurs(int minOccurs) {
		m_minOccurs = minOccurs;
	}

	/** -1 means unbounded. */
	public int getMaxOccurs() {
		return m_maxOccurs;
	}

	public void setMaxOccurs(int maxOccurs) {
		m_maxOccurs = maxOccurs;
	}

	public int getDefaultOccurs() {
		return m_defaultOccurs;
	}

	public void setDefaultOccurs(int defaultOccurs) {
		m_defaultOccurs = defaultOccurs;
	}

	public int getGroup() {
		return m_group;
	}

	public void setGroup(int group) {
		m_group = group;
	}

	/** The default value of the field. */
	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}

	public void addChild(AssocDef child) {
		m_children.add(child);
	}

	public List<AssocDef> getChildrenRO() {
		return Collections.unmodifiableList(m_children);
	}
}
