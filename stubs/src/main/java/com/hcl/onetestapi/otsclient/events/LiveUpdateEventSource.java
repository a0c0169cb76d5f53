// Stand-in for the host product's Automation Server live event stream.
package com.hcl.onetestapi.otsclient.events;

import com.hcl.onetestapi.otsclient.AutomationServerHttpsClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Receives the server's rule and recording events while started and hands them to the handlers. */
public class LiveUpdateEventSource {

	private final AutomationServerHttpsClient m_client;
	private final List<Consumer<RuleServerEvent>> m_ruleHandlers = new CopyOnWriteArrayList<>();
	private final List<Consumer<RecordingServerEvent>> m_recordingHandlers = new CopyOnWriteArrayList<>();
	private final List<Consumer<Throwable>> m_errorHandlers = new CopyOnWriteArrayList<>();

	public LiveUpdateEventSource(AutomationServerHttpsClient client) {
		m_client = client;
	}

	public LiveUpdateEventSource onRuleEvent(Consumer<RuleServerEvent> handler) {
		m_ruleHandlers.add(handler);
		return this;
	}

	public LiveUpdateEventSource onRecordingEvent(Consumer<RecordingServerEvent> handler) {
		m_recordingHandlers.add(handler);
		return this;
	}

	public LiveUpdateEventSource onError(Consumer<Throwable> handler) {
		m_errorHandlers.add(handler);
		return this;
	}

	public void start() {
		m_client.openStream(this);
	}

	public void stop() {
		m_client.closeStream(this);
	}

	/** Called by the server side for each event; a failing handler is reported to the error handlers. */
	public void deliver(Object event) {
		try {
			if (event instanceof RuleServerEvent) {
				m_ruleHandlers.forEach(h -> h.accept((RuleServerEvent) event));
			} else if (event instanceof RecordingServerEvent) {
				m_recordingHandlers.forEach(h -> h.accept((RecordingServerEvent) event));
			}
		} catch (RuntimeException e) {
			m_errorHandlers.forEach(h -> h.accept(e));
		}
	}
}
