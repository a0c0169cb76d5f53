// Stand-in for the host product's logical domain model extension.
package com.talnoro.ghTester.domainmodel.extensions;

/** Declares an item type as a logical domain model item. */
public class DomainModelLogicalItemPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin";

	private final String m_itemType;

	public DomainModelLogicalItemPlugin(String itemType) {
		m_itemType = itemType;
	}

	public String getItemType() {
		return m_itemType;
	}
}
