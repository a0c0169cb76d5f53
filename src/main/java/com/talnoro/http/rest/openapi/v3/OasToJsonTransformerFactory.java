/*
 * Plugs the OpenAPI 3 to JSON schema conversion into the schema source pipeline. OasRecogniser
 * decides which content is OpenAPI 3, and canTransform accepts sources typed as JSON schema.
 * transform builds an OasToJsonSchema from the base URI and resolver and serialises its root.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.SchemaSourceTransformerFactory;
import com.talnoro.schema.SourceRecogniser;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A factory that creates transforms for OpenAPI 3 Schemas into Json format.
 */
public class OasToJsonTransformerFactory implements SchemaSourceTransformerFactory {
    /**
     * A single shared recogniser instance, returned on every call.
     */
    private static final SourceRecogniser RECOGNISER = new OasRecogniser();

    @Override
    public boolean canTransform(final StreamSchemaSource schemaSource) {
        return JSONSchemaSchemaSource.SCHEMA_TYPE.equals(schemaSource.getType());
    }

    @Override
    public SourceRecogniser getSourceRecogniser() {
        return RECOGNISER;
    }

    @Override
    public InputStream transform(final URI baseUri, final StreamResolver resolver) throws IOException {
        final OasToJsonSchema jsonSchema = new OasToJsonSchema(baseUri, JSONContext.newContext(baseUri, resolver));
        // The whole schema is rendered to a string and encoded as UTF-8 in memory before being
        // returned as a stream.
        return new ByteArrayInputStream(jsonSchema.getJsonRoot().toString().getBytes(StandardCharsets.UTF_8));
    }

}
