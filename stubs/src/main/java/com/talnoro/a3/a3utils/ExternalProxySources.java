// Stand-in for the host product's external proxy source helpers.
package com.talnoro.a3.a3utils;

public final class ExternalProxySources {

	private ExternalProxySources() {
	}

	/** A copy the caller may keep; a source has no state of its own to copy, so it is returned as is. */
	public static ExternalProxySource copyOf(ExternalProxySource source) {
		return source;
	}
}
