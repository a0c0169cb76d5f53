// Stand-in for the host product's schema property.
package com.talnoro.schema;

/** A name/value property carried by a schema root. */
public class SchemaProperty {

	private final String m_name;
	private final String m_value;

	public SchemaProperty(String name, String value) {
		m_name = name;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public String getValue() {
		return m_value;
	}
}
