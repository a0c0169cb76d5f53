// Stand-in for the host product's physical domain model extension.
package com.talnoro.ghTester.domainmodel.extensions;

import java.util.Collections;
import java.util.Map;

/** Maps physical item types to the resource types they stand for. */
public class DomainModelPhysicalItemPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin";

	private final Map<String, String> m_mappings;

	private DomainModelPhysicalItemPlugin(Map<String, String> mappings) {
		m_mappings = mappings;
	}

	public static DomainModelPhysicalItemPlugin createSingleMapping(String physicalItemType, String resourceType) {
		return new DomainModelPhysicalItemPlugin(Collections.singletonMap(physicalItemType, resourceType));
	}

	public Map<String, String> getMappings() {
		return m_mappings;
	}
}
