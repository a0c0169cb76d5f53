// Stand-in for the host product's registry of schema source transformers.
package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.cache.StreamSchemaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The transformer factories plug-ins registered. A stream schema source opens its location through
 * here: the first factory that can transform for the source and whose recogniser accepts the
 * location transforms it; with none, the content is read as it is.
 */
public enum SchemaSourceTransformerRegistry {
	INSTANCE;

	private final List<SchemaSourceTransformerFactory> factories = new CopyOnWriteArrayList<>();

	public void register(SchemaSourceTransformerFactory factory) {
		factories.add(factory);
	}

	/**
	 * The factory that transforms this location for the source, or null. Recognition by URI comes
	 * first; the content is read only when no factory decided by URI.
	 */
	public SchemaSourceTransformerFactory getTransformerFor(StreamSchemaSource source, URI uri, StreamResolver resolver) throws IOException {
		List<SchemaSourceTransformerFactory> undecided = new ArrayList<>();
		for (SchemaSourceTransformerFactory factory : factories) {
			if (factory.canTransform(source)) {
				Optional<Boolean> byUri = factory.getSourceRecogniser().checkURI(uri);
				if (byUri.isPresent() && byUri.get()) {
					return factory;
				}
				if (!byUri.isPresent()) {
					undecided.add(factory);
				}
			}
		}
		if (undecided.isEmpty()) {
			return null;
		}
		byte[] content;
		try (InputStream in = resolver.open(uri)) {
			content = in.readAllBytes();
		}
		return undecided.stream().filter(f -> f.getSourceRecogniser().checkContent(content)).findFirst().orElse(null);
	}

	/** The content the source reads from the location: transformed when a factory applies. */
	public InputStream open(StreamSchemaSource source, URI uri, StreamResolver resolver) throws IOException {
		SchemaSourceTransformerFactory factory = getTransformerFor(source, uri, resolver);
		return factory == null ? resolver.open(uri) : factory.transform(uri, resolver);
	}
}
