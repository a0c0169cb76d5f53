// Stand-in for the host product's event monitor editor factory.
package com.talnoro.eventmonitor;

/** Builds the settings editor of one kind of monitor. */
public interface EventMonitorGUIFactory {
	EventMonitorConfigEditor createEditor(MonitorEntry entry);

	String getDisplayType();

	String getIconPath();
}
