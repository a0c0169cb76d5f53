// Stand-in for the host product's monitor exception.
package com.talnoro.eventmonitor;

public class EventMonitorException extends Exception {

	private static final long serialVersionUID = 1L;
	private final String monitorId;

	public EventMonitorException(String monitorId, String message, Throwable cause) {
		super(message, cause);
		this.monitorId = monitorId;
	}

	public String getMonitorId() {
		return monitorId;
	}
}
