// Stand-in for the host product's JSON schema transformer (JSON schema to message schema).
package com.talnoro.json.schema;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

/** What the JSON schema reader supports, and the ids it gives schema roots. */
public final class JSONSchemaTransformer {

	/** Keywords whose meaning the reader cannot turn into message structure. */
	private static final List<String> UNSUPPORTED_KEYWORDS = Arrays.asList("not", "if", "then", "else", "dependencies", "dependentSchemas", "patternProperties");

	private JSONSchemaTransformer() {
	}

	public static boolean containsUnsupportedKeywords(JSONContext schema) {
		return UNSUPPORTED_KEYWORDS.stream().anyMatch(schema.getCurrentNode()::has);
	}

	/** A root's id is the pointer to its schema, the URI's fragment (decoded). */
	public static String generateId(URI rootUri) {
		return rootUri.getFragment();
	}
}
