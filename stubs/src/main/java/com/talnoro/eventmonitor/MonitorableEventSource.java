// Stand-in for the host product's monitorable event source.
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

public interface MonitorableEventSource {

	String getMonitorSourceType();

	void addMonitor(String id, Config monitorConfig, MonitorEventListener listener, DirectionType initialDirection, SecurityContext securityContext) throws EventMonitorException;

	boolean removeMonitor(String id) throws EventMonitorException;
}
