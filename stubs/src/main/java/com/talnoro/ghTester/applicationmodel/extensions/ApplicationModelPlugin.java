// Stand-in for the host product's application model extension.
package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;

/** Declares an item type and the application model root it lives under. */
public class ApplicationModelPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin";

	private final String m_itemType;
	private final ApplicationModelRoot m_root;

	public ApplicationModelPlugin(String itemType, ApplicationModelRoot root) {
		m_itemType = itemType;
		m_root = root;
	}

	public String getItemType() {
		return m_itemType;
	}

	public ApplicationModelRoot getRoot() {
		return m_root;
	}
}
