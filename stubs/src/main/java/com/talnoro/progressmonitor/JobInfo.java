// Stand-in for the host product's progress job description.
package com.talnoro.progressmonitor;

import javax.swing.Icon;

/** Title, message and icon a progress dialog shows for a job. */
public class JobInfo {
	private final String m_title;
	private final String m_message;
	private final Icon m_icon;

	public JobInfo(String title, String message, Icon icon) {
		m_title = title;
		m_message = message;
		m_icon = icon;
	}

	public String getTitle() {
		return m_title;
	}

	public String getMessage() {
		return m_message;
	}

	public Icon getIcon() {
		return m_icon;
	}
}
