/*
 * Turns a RAML document into a JSON schema stream. The RAML is parsed into a model, and any
 * validation error is turned into an IOException. The model is then walked by RamlWalker with a
 * RamlToJsonVisitor, whose collected JSON root is serialised as UTF-8.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.SchemaSourceTransformerFactory;
import com.talnoro.schema.SourceRecogniser;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.model.common.ValidationResult;
import org.raml.v2.api.model.v10.api.Api;

public class RamlToJsonTransformerFactory implements SchemaSourceTransformerFactory {

    private static final RamlRecogniser RECOGNISER = new RamlRecogniser();

    @Override
    public boolean canTransform(StreamSchemaSource schemaSource) {
        // Applies only when the target source type is JSON schema.
        return JSONSchemaSchemaSource.SCHEMA_TYPE.equals(schemaSource.getType());
    }

    @Override
    public SourceRecogniser getSourceRecogniser() {
        return RECOGNISER;
    }

    @Override
    public InputStream transform(final URI sourceURI, StreamResolver sourceResolver) throws IOException {
        RamlModelResult apiResult;
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try (final Reader raml = new InputStreamReader(sourceResolver.open(sourceURI), StandardCharsets.UTF_8)) {
            final RamlModelBuilder builder = new RamlModelBuilder();
            // The builder's own class loader is the context loader while it parses. The finally
            // block restores the caller's loader even when opening or parsing throws.
            Thread.currentThread().setContextClassLoader(builder.getClass().getClassLoader());
            apiResult = builder.buildApi(raml, sourceURI.toString());
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }

        if (apiResult.hasErrors()) {
            // The loop throws on its first pass, so only the first validation message is reported.
            // The generic failure covers an error flag that comes with no results.
            for (final ValidationResult result : apiResult.getValidationResults()) {
                throw new IOException(MessageFormat.format(GHMessages.RamlToJsonTransformerFactory_FailureWithDetails, result.getMessage()));
            }
            throw new IOException(GHMessages.RamlToJsonTransformerFactory_Failure);
        }

        final Api api = apiResult.getApiV10();

        // The JSON context is rooted at the source URI and resolver, so references made while
        // walking resolve relative to the RAML document.
        final RamlToJsonVisitor visitor = new RamlToJsonVisitor(sourceURI, JSONContext.newContext(sourceURI, sourceResolver));
        RamlWalker.walk(api, visitor);

        return new ByteArrayInputStream(visitor.getJsonRoot().toString().getBytes(StandardCharsets.UTF_8));
    }
}
