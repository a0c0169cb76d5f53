// Stand-in for the host product's schema element factory.
package com.talnoro.schema;

/** Creates empty schema elements. */
public final class SchemaElementFactory {

	private SchemaElementFactory() {
	}

	public static Schema createSchema() {
		return new Schema();
	}

	/** A root starting from the definition with this id. */
	public static Root createRoot(String definitionId) {
		Root root = new Root();
		root.setID(definitionId);
		root.setName(definitionId);
		return root;
	}

	public static Definition createDefinition() {
		return new Definition();
	}

	public static AssocDef createAssocDef() {
		return new AssocDef();
	}

	public static Scalar createScalar(String id, String name) {
		Scalar scalar = new Scalar();
		scalar.setID(id);
		scalar.setName(name);
		return scalar;
	}
}
