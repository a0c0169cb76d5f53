// Stand-in for the host product's JSON schema utilities.
package com.talnoro.json.schema;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/** Pointers, references and types of JSON schemas. */
public final class JSONSchemaUtils {

	private JSONSchemaUtils() {
	}

	/** The pointer to a member of the node at base. */
	public static JsonPointer pointer(JsonPointer base, String name) {
		return base.appendProperty(name);
	}

	public static JSONContext resolveReference(JSONContext context) {
		return resolveReference(context, new ArrayList<>());
	}

	public static JSONContext resolveReference(JSONContext context, List<String> warnings) {
		return resolveReference(context, warnings, c -> {
		});
	}

	/**
	 * Follows "$ref" members until a node without one; each context met, the first included, is
	 * passed to the visitor. A reference that cannot be read or that loops adds a warning and ends
	 * the chain where it is.
	 */
	public static JSONContext resolveReference(JSONContext context, List<String> warnings, Consumer<JSONContext> visitor) {
		Set<URI> seen = new HashSet<>();
		JSONContext current = context;
		while (true) {
			visitor.accept(current);
			JsonNode reference = current.getCurrentNode().get("$ref");
			if (reference == null || !reference.isTextual()) {
				return current;
			}
			if (!seen.add(current.asUri())) {
				warnings.add("Circular reference at " + current.asUri());
				return current;
			}
			try {
				current = current.resolve(reference.textValue());
			} catch (IOException | IllegalArgumentException e) {
				warnings.add("Cannot resolve " + reference.textValue() + ": " + e.getMessage());
				return current;
			}
		}
	}

	/** The types a schema's "type" member names (a name or an array of names); empty without one. */
	public static List<SimpleType> getType(JsonNode schema) {
		List<SimpleType> types = new ArrayList<>();
		JsonNode type = schema.path("type");
		if (type.isTextual()) {
			addType(types, type.textValue());
		} else {
			type.forEach(t -> addType(types, t.asText()));
		}
		return types;
	}

	private static void addType(List<SimpleType> types, String name) {
		SimpleType type = SimpleType.forName(name);
		if (type != null) {
			types.add(type);
		}
	}
}
