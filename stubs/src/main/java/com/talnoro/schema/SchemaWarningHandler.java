// Stand-in for the host product's schema warning callback.
package com.talnoro.schema;

/** Receives warnings raised while a schema is built. */
public interface SchemaWarningHandler {

	void warning(String message);
}
