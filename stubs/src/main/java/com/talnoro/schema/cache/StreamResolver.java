// Stand-in for the host product's stream resolver (opens the content at a URI).
package com.talnoro.schema.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** Opens the content at a URI. */
public interface StreamResolver {

	InputStream open(URI uri) throws IOException;
}
