// Stand-in for the host product's schema root.
package com.talnoro.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/** A message root: its id names the definition it starts from; it carries properties. */
public class Root extends SchemaElement {

	private final Map<String, SchemaProperty> m_properties = new LinkedHashMap<>();

	public void addProperty(SchemaProperty property) {
		m_properties.put(property.getName(), property);
	}

	public SchemaProperty getProperty(String name) {
		return m_properties.get(name);
	}
}
