// Stand-in for the host product's Recording Studio monitor provider extension point.
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;

/**
 * Supplies the event source Recording Studio records a transport of one type through, and the
 * config each monitor of it is added with.
 */
public abstract class AbstractMonitorProvider {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider";

	private final String m_transportType;

	public AbstractMonitorProvider(String transportType) {
		m_transportType = transportType;
	}

	public String getTransportType() {
		return m_transportType;
	}

	/** Whether this provider records the transport, given the transport's type. */
	public boolean canProvide(String transportType, Transport transport) {
		return m_transportType.equals(transportType) && canProvideForTransport(transport);
	}

	public MonitorableEventSource getMonitorableEventSource(Transport transport, Project project) throws OperationMonitorProviderException {
		return createMonitorableEventSource(transport, project);
	}

	public Config getMonitorConfig(Transport transport, Recordable recordable, Project project) {
		return createMonitorConfig(transport, recordable, project);
	}

	protected abstract boolean canProvideForTransport(Transport transport);

	protected abstract MonitorableEventSource createMonitorableEventSource(Transport transport, Project project) throws OperationMonitorProviderException;

	protected abstract Config createMonitorConfig(Transport transport, Recordable recordable, Project project);
}
