// Stand-in for the host product's Automation Server HTTPS client.
package com.hcl.onetestapi.otsclient;

import com.hcl.onetestapi.otsclient.events.LiveUpdateEventSource;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A connection to one Automation Server. The stand-in also plays the server's side: it keeps the
 * rules created through it and delivers each event it is fed to every started live event stream.
 */
public class AutomationServerHttpsClient {

	private final URI m_baseUri;
	private final Map<String, Object> m_rules = new LinkedHashMap<>();
	private final List<LiveUpdateEventSource> m_streams = new CopyOnWriteArrayList<>();

	public AutomationServerHttpsClient(URI baseUri) {
		m_baseUri = baseUri;
	}

	public URI getBaseUri() {
		return m_baseUri;
	}

	/** The rules the server holds, by id. */
	public synchronized Map<String, Object> getRules() {
		return m_rules;
	}

	public void openStream(LiveUpdateEventSource stream) {
		if (!m_streams.contains(stream)) {
			m_streams.add(stream);
		}
	}

	public void closeStream(LiveUpdateEventSource stream) {
		m_streams.remove(stream);
	}

	/** Sends one server event to every open live event stream. */
	public void publish(Object event) {
		for (LiveUpdateEventSource stream : m_streams) {
			stream.deliver(event);
		}
	}
}
