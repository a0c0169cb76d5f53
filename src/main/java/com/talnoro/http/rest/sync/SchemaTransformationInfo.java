/*
 * Builds one JSON schema object with a "definitions" object, and maps operation IDs to generated
 * schema-root IDs. Subclasses fill in the schema through `prepareSchema`, which runs inside the
 * constructor, and then add definitions and mappings. Mapping keys are lower-cased on write and on
 * read, so lookups ignore case.
 */
package com.talnoro.http.rest.sync;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaTransformer;
import com.talnoro.json.schema.JSONSchemaUtils;
import com.talnoro.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract public class SchemaTransformationInfo {

	private final URI baseUri;
	private final Map<String, String> rootIdMap = new HashMap<>();

	private final ObjectNode schema;
	private final ObjectNode definitions;

	/**
	 * Constructs a very basic JSON schema object, with empty definitions.
	 */
	public SchemaTransformationInfo(URI baseUri, JSONContext rootContext) {
		this.baseUri = baseUri;
		this.schema = JsonNodeFactory.instance.objectNode();

		// `prepareSchema` runs before any subclass field is set. If it leaves no "definitions",
		// `with` creates an empty object, so the cast below holds in that case.
		prepareSchema(schema, rootContext);

		if (!schema.has("definitions")) {
			schema.with("definitions");
		}

		this.definitions = (ObjectNode) schema.get("definitions");
	}

	protected void prepareSchema(ObjectNode schema, JSONContext rootContext) {
		// template method
	}

	public JsonNode getJsonRoot() {
		return schema;
	}

	/**
	 * Becomes true as soon as at least one definition has been added.
	 */
	public final boolean foundSchema() {
		if (definitions.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Return the path to the root schema-node for the operation which is
	 * identified by {@code operationId}.
	 *
	 * @param operationId {@link String} uniquely identifying the operation
	 * @return {@link String} path to operation schema node
	 */
	public final String getSchemaRootIdFor(String operationId) {
		if (StringUtils.isBlankOrNull(operationId)) {
			return null;
		}

		return rootIdMap.get(operationId.toLowerCase());
	}

	/**
	 * The ID is built from a resolved reference. When the schema has keywords the transformer does
	 * not support, only "Array" or "Object" is returned. Otherwise the pointer
	 * `/definitions/<name>` is URL-encoded and put as a fragment on the base URI, and the ID
	 * generated from that gets "[Array]" or "[Object]" appended.
	 */
	private final String createJsonSchemaSourceId(String operationId, JSONContext schemaNodeCtx) {
		final JSONContext context = JSONSchemaUtils.resolveReference(schemaNodeCtx);
		if (JSONSchemaTransformer.containsUnsupportedKeywords(context)) {
			if (isArrayType(context)) {
				return "Array";
			} else {
				return "Object";
			}
		}

		final JsonPointer definitions = JsonPointer.compile("/definitions");
		try {
			final String ptrString = JSONSchemaUtils.pointer(definitions, operationId).toString();
			final URI rootUri = getBaseUri().resolve("#" + URLEncoder.encode(ptrString, StandardCharsets.UTF_8.name()));
			final String id = JSONSchemaTransformer.generateId(rootUri);
			if (isArrayType(context)) {
				return id + "[Array]";
			} else {
				return id + "[Object]";
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException();// should not happen for "utf8"
		}
	}

	private boolean isArrayType(JSONContext context) {
		// A missing "type" gives a null text value, so such a node counts as an object.
		return "array".equals(context.getCurrentNode().path("type").textValue());
	}

	protected void addOperationToRootMapping(String operationId, String name, JSONContext schemaNodeCtx) {
		// The key is the operation ID, but the generated ID comes from `name`.
		this.rootIdMap.put(operationId.toLowerCase(), createJsonSchemaSourceId(name, schemaNodeCtx));
	}

	protected void addDefinition(String typeName, JsonNode node) {
		definitions.set(typeName, node);
	}

	public URI getBaseUri() {
		return baseUri;
	}

	public JsonNode getDefinitionsNode() {
		return this.definitions;
	}

}
