// Stand-in for the host product's schema type identity.
package com.talnoro.schema;

/** A kind of schema: an id that schema sources and formatters share, and a display name. */
public class SchemaType {

	private final String m_id;
	private final String m_name;

	public SchemaType(String id, String name) {
		m_id = id;
		m_name = name;
	}

	public SchemaType(String id) {
		this(id, id);
	}

	/** The id, as stored on nodes and used to look schema sources up. */
	public String text() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return m_id;
	}
}
