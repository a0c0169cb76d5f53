// Stand-in for the host product's field expander extension.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.schema.SchemaType;

/** Registers a field expander factory under an id, for fields using one schema type. */
public class FieldExpanderPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin";

	private final String m_id;
	private final IFieldExpanderFactory m_factory;
	private final SchemaType m_schemaType;

	public FieldExpanderPlugin(String id, IFieldExpanderFactory factory, SchemaType schemaType) {
		m_id = id;
		m_factory = factory;
		m_schemaType = schemaType;
	}

	public String getID() {
		return m_id;
	}

	public IFieldExpanderFactory getFactory() {
		return m_factory;
	}

	public SchemaType getSchemaType() {
		return m_schemaType;
	}
}
