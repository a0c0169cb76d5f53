// Stand-in for the host product's source of an external recording proxy.
package com.talnoro.a3.a3utils;

/** Identifies a proxy, outside the product, that records traffic for a transport. */
public interface ExternalProxySource {
}
