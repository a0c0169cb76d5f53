// Stand-in for the host product's component tree extension.
package com.talnoro.ghTester.component.extensions;

import com.talnoro.ghTester.component.ui.ComponentNodeType;

/** Declares how an item type shows in the component tree. */
public class ComponentTreeModelPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.component.extensions.ComponentTreeModelPlugin";

	private final String m_itemType;
	private final ComponentNodeType m_nodeType;

	public ComponentTreeModelPlugin(String itemType, ComponentNodeType nodeType) {
		m_itemType = itemType;
		m_nodeType = nodeType;
	}

	public String getItemType() {
		return m_itemType;
	}

	public ComponentNodeType getNodeType() {
		return m_nodeType;
	}
}
