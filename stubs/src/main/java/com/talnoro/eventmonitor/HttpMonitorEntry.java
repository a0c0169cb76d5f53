// Stand-in for the host product's HTTP event monitor entry.
package com.talnoro.eventmonitor;

import com.talnoro.utils.http.HostFilterType;

/** An HTTP monitor; it keeps whether events are filtered by host. */
public class HttpMonitorEntry extends MonitorEntry {
	private HostFilterType m_filter;

	public HostFilterType getFilter() {
		return m_filter;
	}

	public void setFilter(HostFilterType filter) {
		m_filter = filter;
	}
}
