// Stand-in for the host product's monitor entry factory.
package com.talnoro.ghTester.recordingstudio.model.monitor;

import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.editableresources.EditableResourcePropertyCache;

public class MonitorEntryFactory {

	private final EditableResourcePropertyCache m_cache;

	public MonitorEntryFactory(EditableResourcePropertyCache cache) {
		m_cache = cache;
	}

	/** A new entry for the monitor id, enabled or not and marked ad hoc or not. */
	public MonitorEntry create(String monitorId, boolean enabled, boolean adhoc) {
		MonitorEntry entry = new MonitorEntry(monitorId);
		entry.setEnabled(enabled);
		entry.setAdhoc(adhoc);
		return entry;
	}

	public EditableResourcePropertyCache getCache() {
		return m_cache;
	}
}
