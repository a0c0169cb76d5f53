// Stand-in for the host product's schema source recogniser.
package com.talnoro.schema;

import java.net.URI;
import java.util.Optional;

/** Tells whether a location or its content holds a schema of one type. */
public interface SourceRecogniser {

	Optional<Boolean> checkURI(URI uri);

	boolean checkContent(byte[] content);
}
