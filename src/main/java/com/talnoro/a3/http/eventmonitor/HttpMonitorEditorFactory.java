/*
 * Registers the HTTP monitor type with the event monitor GUI, supplying its display name, its icon
 * resource path and a new HttpMonitorEditor for each entry.
 */
package com.talnoro.a3.http.eventmonitor;

import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

public class HttpMonitorEditorFactory implements EventMonitorGUIFactory {

	public EventMonitorConfigEditor createEditor(MonitorEntry entry) {
		return new HttpMonitorEditor(entry);
	}

	public String getDisplayType() {
		return "HTTP";
	}

	public String getIconPath() {
		return "com/talnoro/ghTester/images/globe.gif";
	}

}
