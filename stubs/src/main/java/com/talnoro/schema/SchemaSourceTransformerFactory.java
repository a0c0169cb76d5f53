// Stand-in for the host product's schema source transformer extension.
package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Turns a document of another kind (an API definition, say) into the content a schema source of
 * one type reads. The host finds these in SchemaSourceTransformerRegistry.
 */
public interface SchemaSourceTransformerFactory {

	String EXTENSION_POINT_ID = "com.talnoro.schema.SchemaSourceTransformerFactory";

	boolean canTransform(StreamSchemaSource schemaSource);

	/** Recognises the documents this factory transforms. */
	SourceRecogniser getSourceRecogniser();

	InputStream transform(URI uri, StreamResolver resolver) throws IOException;
}
