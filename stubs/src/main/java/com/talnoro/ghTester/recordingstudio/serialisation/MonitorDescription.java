// Stand-in for the host product's serialised monitor description.
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;

public class MonitorDescription {

	private boolean m_adhoc;
	private AdhocMonitorResource m_adHocMonitorResource;
	private MonitorEntry m_monitorEntry;

	public boolean isAdhoc() {
		return m_adhoc;
	}

	public void setAdhoc(boolean adhoc) {
		m_adhoc = adhoc;
	}

	public AdhocMonitorResource getAdHocMonitorResource() {
		return m_adHocMonitorResource;
	}

	public void setAdHocMonitorResource(AdhocMonitorResource resource) {
		m_adHocMonitorResource = resource;
	}

	public MonitorEntry getMonitorEntry() {
		return m_monitorEntry;
	}

	public void setMonitorEntry(MonitorEntry entry) {
		m_monitorEntry = entry;
	}
}
