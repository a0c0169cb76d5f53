// Stand-in for the host product's event monitor entry (one monitored resource).
package com.talnoro.eventmonitor;

import com.talnoro.problems.ProblemsModel;

/** One monitored resource of a recording; subclasses add the settings of their monitor type. */
public class MonitorEntry {

	private final String m_id;
	private final ProblemsModel m_problems = new ProblemsModel();
	private boolean m_enabled;
	private boolean m_adhoc;

	public MonitorEntry() {
		this(null);
	}

	public MonitorEntry(String id) {
		m_id = id;
	}

	public String getID() {
		return m_id;
	}

	public ProblemsModel getProblems() {
		return m_problems;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
	}

	public boolean isAdhoc() {
		return m_adhoc;
	}

	public void setAdhoc(boolean adhoc) {
		m_adhoc = adhoc;
	}
}
