// Stand-in for the host product's Recording Studio event.
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;

/** One recorded event as Recording Studio lists it. */
public class RecordingStudioEvent {

	private final int m_sequenceNumber;
	private final long m_time;
	private final String m_monitorId;
	private final UnmaskedMonitorEvent m_event;
	private final Project m_project;
	private final MessageModificationsStore m_modifications;

	public RecordingStudioEvent(int sequenceNumber, long time, String monitorId, UnmaskedMonitorEvent event, Project project,
			MessageModificationsStore modifications) {
		m_sequenceNumber = sequenceNumber;
		m_time = time;
		m_monitorId = monitorId;
		m_event = event;
		m_project = project;
		m_modifications = modifications;
	}

	public int getSequenceNumber() {
		return m_sequenceNumber;
	}

	public long getTime() {
		return m_time;
	}

	public String getMonitorId() {
		return m_monitorId;
	}

	public UnmaskedMonitorEvent getEvent() {
		return m_event;
	}

	public Project getProject() {
		return m_project;
	}

	public MessageModificationsStore getModifications() {
		return m_modifications;
	}
}
