// Stand-in for the host product's transport manager (the transport instances of a project).
package com.talnoro.a3.a3core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the transport instance built for each physical transport resource, by resource id. */
public class TransportManager {
	private final Map<String, Transport> m_transports = new ConcurrentHashMap<>();

	public void addTransport(String resourceId, Transport transport) {
		m_transports.put(resourceId, transport);
	}

	public Transport getTransport(String resourceId) {
		return m_transports.get(resourceId);
	}
}
