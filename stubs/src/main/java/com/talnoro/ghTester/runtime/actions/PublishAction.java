// Stand-in for the host product's publish test action.
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A publish step; it may send to another host and port than its transport's, and collects the events it gets. */
public class PublishAction implements TransportListener {

	private final String overrideHost;
	private final String overridePort;
	private final BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();

	public PublishAction(String overrideHost, String overridePort) {
		this.overrideHost = overrideHost;
		this.overridePort = overridePort;
	}

	public String getOverrideHost() {
		return overrideHost;
	}

	public String getOverridePort() {
		return overridePort;
	}

	@Override
	public void onMessage(TransportEvent event) {
		events.add(event);
	}

	@Override
	public void destroy() {
		events.clear();
	}

	public BlockingQueue<TransportEvent> getEvents() {
		return events;
	}
}
