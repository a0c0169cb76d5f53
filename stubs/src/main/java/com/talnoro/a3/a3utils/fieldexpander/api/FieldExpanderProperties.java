// Stand-in for the host product's field expander properties.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;

import java.util.LinkedHashMap;
import java.util.Map;

/** The schema source and root a field is expanded with, plus the expander's named properties. */
public class FieldExpanderProperties {

	private final SchemaSource m_schemaSource;
	private final String m_root;
	private final Map<String, String> m_values = new LinkedHashMap<>();

	public FieldExpanderProperties(SchemaSource schemaSource, String root) {
		m_schemaSource = schemaSource;
		m_root = root;
	}

	public String get(String key) {
		return m_values.get(key);
	}

	public void put(String key, String value) {
		m_values.put(key, value);
	}

	public String getRoot() {
		return m_root;
	}

	public SchemaSource getSchemaSource() {
		return m_schemaSource;
	}

	/** The schema source's id. */
	public String getSchemaName() {
		return m_schemaSource == null ? null : m_schemaSource.getID();
	}

	public Schema getSchema() throws Exception {
		return m_schemaSource == null ? null : m_schemaSource.getSchema();
	}
}
