// Stand-in for the host product's schema.
package com.talnoro.schema;

/** A schema: its roots, the definitions they refer to, and the scalar types. */
public class Schema extends SchemaElement {

	private final SchemaElementList<Root> m_roots = new SchemaElementList<>();
	private final SchemaElementList<Definition> m_definitions = new SchemaElementList<>();
	private final SchemaElementList<Scalar> m_scalars = new SchemaElementList<>();

	public SchemaElementList<Root> getRoots() {
		return m_roots;
	}

	public SchemaElementList<Definition> getDefinitions() {
		return m_definitions;
	}

	public SchemaElementList<Scalar> getScalars() {
		return m_scalars;
	}
}
