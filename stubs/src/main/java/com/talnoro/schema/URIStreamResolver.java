// Stand-in for the host product's plain URI stream resolver.
package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** Opens a URI through its URL (files, http and the other URL schemes). */
public class URIStreamResolver implements StreamResolver {

	@Override
	public InputStream open(URI uri) throws IOException {
		return uri.toURL().openStream();
	}
}
