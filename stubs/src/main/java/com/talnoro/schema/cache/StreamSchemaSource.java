// Stand-in for the host product's schema source read from a stream.
package com.talnoro.schema.cache;

import com.talnoro.schema.SchemaType;

/** A schema source whose schema is read from a location's content. */
public interface StreamSchemaSource {

	SchemaType getType();
}
