// Stand-in for the host product's access to the workspace schema provider.
package com.talnoro.schema;

/** Gives the one schema provider of the running host. */
public final class StaticSchemaProvider {

	private static final SchemaProvider PROVIDER = new SchemaProvider();

	private StaticSchemaProvider() {
	}

	public static SchemaProvider getSchemaProvider() {
		return PROVIDER;
	}
}
