// Stand-in for the host product's schema source factory base.
package com.talnoro.schema.factory.swing;

/** Base of the schema source factories a plug-in supplies. */
public abstract class AbstractSchemaSourceFactory implements SchemaSourceFactory {
}
