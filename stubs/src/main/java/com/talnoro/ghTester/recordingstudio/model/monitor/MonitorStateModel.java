// Stand-in for the host product's Recording Studio monitor list.
package com.talnoro.ghTester.recordingstudio.model.monitor;

import com.talnoro.eventmonitor.MonitorEntry;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The monitors Recording Studio shows: ids, with the entry where one was given. */
public class MonitorStateModel {

	private final Map<String, MonitorEntry> m_monitors = new LinkedHashMap<>();

	public synchronized Set<String> getMonitorableIds() {
		return new LinkedHashSet<>(m_monitors.keySet());
	}

	public synchronized void add(MonitorEntry entry) {
		m_monitors.put(entry.getID(), entry);
	}

	public synchronized void add(String monitorId) {
		m_monitors.putIfAbsent(monitorId, null);
	}

	public synchronized MonitorEntry getEntry(String monitorId) {
		return m_monitors.get(monitorId);
	}
}
