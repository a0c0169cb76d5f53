// Stand-in for the host product's tag types.
package com.talnoro.tags;

/** The kinds of tag the plug-in offers. */
public enum TagType {
	DYNAMIC_MIME_MULTIPART, DYNAMIC_MIME_MULTIPART_TOP_LEVEL
}
