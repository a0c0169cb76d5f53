// Stand-in for the host product's observed resource.
package com.ibm.rational.rit.observation.model;

import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Multiset;

import java.util.HashMap;
import java.util.Map;

/** An observed destination: its properties and the invocations seen on it. */
public class ObservationResource {

	private final Map<String, Object> m_properties = new HashMap<>();
	private final Multiset<ObservationResourceInvocation> m_invocations = LinkedHashMultiset.create();

	public Object get(String property) {
		return m_properties.get(property);
	}

	public void put(String property, Object value) {
		m_properties.put(property, value);
	}

	public Multiset<ObservationResourceInvocation> getInvocations() {
		return m_invocations;
	}
}
