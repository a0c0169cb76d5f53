// Stand-in for the host product's cache of resource properties.
package com.talnoro.ghTester.editableresources;

import java.util.HashMap;
import java.util.Map;

/** Resource properties by resource id. */
public class EditableResourcePropertyCache {

	private final Map<String, Map<String, Object>> m_properties = new HashMap<>();

	public synchronized Map<String, Object> getProperties(String resourceId) {
		return m_properties.computeIfAbsent(resourceId, k -> new HashMap<>());
	}
}
