// Stand-in for the host product's schema source.
package com.talnoro.schema;

/** Supplies one schema, known by its id. */
public interface SchemaSource {

	String EXTENSION_POINT_ID = "com.talnoro.schema.SchemaSource";

	String getID();

	SchemaType getType();

	/** The schema, built on first use. */
	Schema getSchema() throws Exception;
}
