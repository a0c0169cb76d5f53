// Stand-in for the host product's monitor listener bookkeeping.
package com.talnoro.eventmonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one listener per monitor id and hands events and information to it. */
public class MonitorEventSupport {

	private static final EventController NO_CONTROL = new EventController() {
	};

	private final Map<String, MonitorEventListener> listeners = new ConcurrentHashMap<>();

	public void addMonitor(String id, MonitorEventListener listener) {
		listeners.put(id, listener);
	}

	/** True when id was registered. */
	public boolean removeMonitor(String id) {
		return listeners.remove(id) != null;
	}

	public void fireEvent(String id, UnmaskedMonitorEvent event) {
		MonitorEventListener l = listeners.get(id);
		if (l != null) {
			l.eventReceived(NO_CONTROL, id, event);
		}
	}

	public void information(String id, String details, int level, Throwable cause) {
		MonitorEventListener l = listeners.get(id);
		if (l != null) {
			l.information(id, details, level, cause);
		}
	}
}
