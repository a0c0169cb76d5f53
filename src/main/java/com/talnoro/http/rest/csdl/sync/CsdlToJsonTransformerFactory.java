/*
 * Plugs CSDL-to-JSON-schema conversion into the schema-source transformer mechanism. It accepts
 * sources whose type is the JSON schema type and exposes a shared CsdlRecogniser. On transform, it
 * gets a JSONContext for the source URI through CsdlSync and returns the root as text in a UTF-8
 * stream held in memory.
 */
package com.talnoro.http.rest.csdl.sync;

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

public class CsdlToJsonTransformerFactory implements SchemaSourceTransformerFactory {

	/**
	 * One recogniser instance is shared by all instances of this factory.
	 */
	private final static SourceRecogniser RECOGNISER = new CsdlRecogniser();
	
	public CsdlToJsonTransformerFactory() {
		super();
	}
	
	@Override
	public boolean canTransform(StreamSchemaSource source) {
		
		// Only JSON schema sources are accepted; recognising CSDL content is left to the recogniser.
		return JSONSchemaSchemaSource.SCHEMA_TYPE.equals(source.getType());
	}

	public SourceRecogniser getSourceRecogniser() {
		
		return RECOGNISER;
	}
	
	/**
	 * Converts the context root to text with toString and encodes it as UTF-8 bytes; the stream
	 * resolver is not used.
	 */
	public InputStream transform(URI source, StreamResolver streamResolver) throws IOException {
		
		JSONContext jsonContext = CsdlSync.getJsonContext(source);
		String schemaText = jsonContext.getRoot().toString();
		return new ByteArrayInputStream(schemaText.getBytes(StandardCharsets.UTF_8));
	}
}
