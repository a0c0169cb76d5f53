// Stand-in for the host product's registry of SSL connections.
package com.talnoro.ssl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which resource a host and port were first contacted for, so its SSL settings apply there. */
public enum SSLRegistry {
	INSTANCE;

	private final Map<String, String> connections = new ConcurrentHashMap<>();

	public void registerConnection(String host, int port, String resourceID) {
		connections.put(host + ":" + port, resourceID);
	}

	public String getConnection(String host, int port) {
		return connections.get(host + ":" + port);
	}
}
