// Stand-in for the host product's schema provider (the registry of schema sources).
package com.talnoro.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the registered schema sources by id and hands out their schemas. */
public class SchemaProvider {

	private final Map<String, SchemaSource> m_sources = new LinkedHashMap<>();

	/** Registers source under its id (replacing one with the same id). */
	public synchronized void addSource(SchemaSource source) {
		m_sources.put(source.getID(), source);
	}

	public synchronized SchemaSource getSource(String id) {
		return m_sources.get(id);
	}

	/** The schema of the source registered under id, or null when there is none. */
	public Schema getSchema(String id) throws Exception {
		SchemaSource source = getSource(id);
		return source == null ? null : source.getSchema();
	}
}
