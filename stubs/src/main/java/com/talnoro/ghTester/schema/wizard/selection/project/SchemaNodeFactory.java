// Stand-in for the host product's schema tree node factory.
package com.talnoro.ghTester.schema.wizard.selection.project;

/** Paths of the host's schema tree. */
public final class SchemaNodeFactory {

	/** Where schemas built into the product and its plug-ins are listed. */
	public static final String INTERNAL_SCHEMA_PATH = "Internal";

	private SchemaNodeFactory() {
	}
}
