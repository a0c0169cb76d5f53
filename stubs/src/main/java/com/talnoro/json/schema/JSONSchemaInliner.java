// Stand-in for the host product's JSON schema inliner.
package com.talnoro.json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Copies a schema so that it stands alone: each "$ref" is replaced by a copy of what it names. A
 * reference back to a schema being copied becomes a "$ref" to where its copy goes, so recursive
 * schemas stay finite. Every object copied is passed to the visitor.
 */
public class JSONSchemaInliner {

	private final Consumer<JsonNode> visitor;

	public JSONSchemaInliner(Consumer<JsonNode> visitor) {
		this.visitor = visitor;
	}

	/** The copy of the schema at context, to be placed at the given pointer of the output. */
	public JsonNode inline(JSONContext context, String pointer) {
		return copy(context, pointer, new HashMap<>());
	}

	private JsonNode copy(JSONContext context, String pointer, Map<URI, String> inProgress) {
		if (context.getCurrentNode().has("$ref")) {
			JSONContext target = JSONSchemaUtils.resolveReference(context);
			String placed = inProgress.get(target.asUri());
			if (placed != null) {
				return JsonNodeFactory.instance.objectNode().put("$ref", "#" + placed);
			}
			if (target.getCurrentNode().has("$ref")) {
				return target.getCurrentNode().deepCopy();
			}
			context = target;
		}
		JsonNode node = context.getCurrentNode();
		URI uri = context.asUri();
		inProgress.put(uri, pointer);
		JsonNode result;
		if (node.isObject()) {
			ObjectNode object = JsonNodeFactory.instance.objectNode();
			JSONContext parent = context;
			node.fieldNames().forEachRemaining(name -> object.set(name, copy(parent.moveToChild(name), pointer + "/" + name.replace("~", "~0").replace("/", "~1"), inProgress)));
			visitor.accept(object);
			result = object;
		} else if (node.isArray()) {
			ArrayNode array = JsonNodeFactory.instance.arrayNode();
			for (int i = 0; i < node.size(); i++) {
				array.add(copy(context.moveToChild(Integer.toString(i)), pointer + "/" + i, inProgress));
			}
			result = array;
		} else {
			result = node.deepCopy();
		}
		inProgress.remove(uri);
		return result;
	}
}
