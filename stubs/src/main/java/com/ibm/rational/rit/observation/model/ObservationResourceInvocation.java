// Stand-in for the host product's observed resource invocation.
package com.ibm.rational.rit.observation.model;

import java.util.HashMap;
import java.util.Map;

/** One observed call on a resource: its properties and whether the user selected it. */
public class ObservationResourceInvocation {

	private final Map<String, Object> m_properties = new HashMap<>();
	private boolean m_selected = true;

	public Object get(String property) {
		return m_properties.get(property);
	}

	public void put(String property, Object value) {
		m_properties.put(property, value);
	}

	public boolean isSelected() {
		return m_selected;
	}

	public void setSelected(boolean selected) {
		m_selected = selected;
	}
}
