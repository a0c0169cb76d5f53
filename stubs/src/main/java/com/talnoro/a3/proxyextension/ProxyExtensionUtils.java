// Stand-in for the host product's proxy helpers for reading a location through a proxy.
package com.talnoro.a3.proxyextension;

import java.io.IOException;
import java.net.URI;

/** Starts and stops the proxy a definition describes for one target. */
public final class ProxyExtensionUtils {

	private ProxyExtensionUtils() {
	}

	/** A started proxy to the URI's host and port, or null when the definition uses no proxy. */
	public static ProxyExtension.ProxyInstance startProxy(URI target, ProxyExtension.ProxyDefinition definition)
			throws IOException, ProxyExtension.ProxyCreationFailedException {
		if (definition == null || !definition.isUseProxy()) {
			return null;
		}
		ProxyExtension.ProxyInstance instance = definition.createInstance(target.getHost(), target.getPort() == -1 ? null : target.getPort());
		instance.start();
		return instance;
	}

	/** Stops a proxy startProxy gave; null is ignored. */
	public static void stopProxy(ProxyExtension.ProxyInstance instance) {
		if (instance != null) {
			instance.stop();
		}
	}
}
