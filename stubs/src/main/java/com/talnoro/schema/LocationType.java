// Stand-in for the host product's schema location kinds.
package com.talnoro.schema;

/** Where a schema source's content comes from. */
public enum LocationType {
	FILE, INLINE, UDDI, URL
}
