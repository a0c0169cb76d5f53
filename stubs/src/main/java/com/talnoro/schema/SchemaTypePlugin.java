// Stand-in for the host product's schema type extension.
package com.talnoro.schema;

/** Registers a schema type with its descriptor, whether users may create it, and its recogniser. */
public class SchemaTypePlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.schema.SchemaTypePlugin";

	private final SchemaType m_type;
	private final SchemaTypeDescriptor m_descriptor;
	private final boolean m_userCreatable;
	private final SourceRecogniser m_recogniser;

	public SchemaTypePlugin(SchemaType type, SchemaTypeDescriptor descriptor, boolean userCreatable, SourceRecogniser recogniser) {
		m_type = type;
		m_descriptor = descriptor;
		m_userCreatable = userCreatable;
		m_recogniser = recogniser;
	}

	public SchemaType getSchemaType() {
		return m_type;
	}

	public SchemaTypeDescriptor getDescriptor() {
		return m_descriptor;
	}

	public boolean isUserCreatable() {
		return m_userCreatable;
	}

	public SourceRecogniser getRecogniser() {
		return m_recogniser;
	}
}
