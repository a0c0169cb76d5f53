// Stand-in for the host product's JSON document context (a position in a JSON or YAML document).
package com.talnoro.json.schema;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A document read from a URI (JSON, or YAML when it does not start with '{' or '['), and a JSON
 * pointer into it. Moving gives a new context on the same document; a position that does not
 * exist holds a missing node. References to other documents are read through the resolver.
 */
public final class JSONContext {

	private final URI baseUri;
	private final JsonNode root;
	private final JsonPointer pointer;
	private final StreamResolver resolver;

	private JSONContext(URI baseUri, JsonNode root, JsonPointer pointer, StreamResolver resolver) {
		this.baseUri = baseUri;
		this.root = root;
		this.pointer = pointer;
		this.resolver = resolver;
	}

	public static JSONContext newContext(URI uri) throws IOException {
		return newContext(uri, new URIStreamResolver());
	}

	public static JSONContext newContext(URI uri, StreamResolver resolver) throws IOException {
		try (InputStream in = resolver.open(withoutFragment(uri))) {
			return newContext(uri, new String(in.readAllBytes(), StandardCharsets.UTF_8), resolver);
		}
	}

	/** A context on a document given as text, read as if it came from the URI. */
	public static JSONContext newContext(URI uri, String content, StreamResolver resolver) throws IOException {
		String trimmed = content.trim();
		ObjectMapper mapper = trimmed.startsWith("{") || trimmed.startsWith("[") ? new ObjectMapper() : new YAMLMapper();
		return newContext(uri, mapper.readTree(content), resolver);
	}

	public static JSONContext newContext(URI uri, JsonNode document, StreamResolver resolver) {
		return new JSONContext(withoutFragment(uri), document, JsonPointer.compile(""), resolver);
	}

	public JsonNode getRoot() {
		return root;
	}

	public JsonNode getCurrentNode() {
		return root.at(pointer);
	}

	public JsonPointer getPointer() {
		return pointer;
	}

	public URI getBaseUri() {
		return baseUri;
	}

	public StreamResolver getResolver() {
		return resolver;
	}

	public JSONContext moveTo(JsonPointer target) {
		return new JSONContext(baseUri, root, target, resolver);
	}

	public JSONContext moveToChild(String name) {
		return moveTo(pointer.appendProperty(name));
	}

	/** Each member of an object, in document order, with the context at it. */
	public void forEach(BiConsumer<String, JSONContext> action) {
		Iterator<Map.Entry<String, JsonNode>> fields = getCurrentNode().fields();
		while (fields.hasNext()) {
			String name = fields.next().getKey();
			action.accept(name, moveToChild(name));
		}
	}

	public <T> T apply(Function<JsonNode, T> function) {
		return function.apply(getCurrentNode());
	}

	/** The document URI with this position's pointer as its fragment. */
	public URI asUri() {
		try {
			return new URI(baseUri.getScheme(), baseUri.getSchemeSpecificPart(), pointer.toString());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The context a "$ref" value names: "#pointer" in this document, or another document (read
	 * through the resolver) relative to this one.
	 */
	public JSONContext resolve(String reference) throws IOException {
		URI target = URI.create(reference);
		JSONContext document = reference.startsWith("#") ? this : newContext(baseUri.resolve(target), resolver);
		return document.moveTo(JsonPointer.compile(target.getFragment() == null ? "" : target.getFragment()));
	}

	private static URI withoutFragment(URI uri) {
		try {
			return uri.getFragment() == null ? uri : new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
