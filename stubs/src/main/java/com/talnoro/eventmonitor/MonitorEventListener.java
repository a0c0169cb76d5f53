// Stand-in for the host product's monitor event listener.
package com.talnoro.eventmonitor;

public interface MonitorEventListener {

	void eventReceived(EventController control, String id, UnmaskedMonitorEvent event);

	/** Progress or a problem of monitor id; level 0 information, 1 warning, 2 error. */
	void information(String id, String details, int level, Throwable cause);
}
