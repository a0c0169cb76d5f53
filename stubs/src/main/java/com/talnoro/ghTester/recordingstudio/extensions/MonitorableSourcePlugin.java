// Stand-in for the host product's monitorable source extension.
package com.talnoro.ghTester.recordingstudio.extensions;

import com.talnoro.eventmonitor.EventMonitorGUIFactory;

/** Binds a monitor source type to the factory of its monitor editor. */
public class MonitorableSourcePlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin";

	private final String m_sourceType;
	private final EventMonitorGUIFactory m_editorFactory;

	public MonitorableSourcePlugin(String sourceType, EventMonitorGUIFactory editorFactory) {
		m_sourceType = sourceType;
		m_editorFactory = editorFactory;
	}

	public String getSourceType() {
		return m_sourceType;
	}

	public EventMonitorGUIFactory getEditorFactory() {
		return m_editorFactory;
	}
}
