// Stand-in for the host product's progress dialog builder.
package com.talnoro.progressmonitor;

import java.awt.Component;

/** Builds a ProgressDialog for a job. */
public class ProgressDialogBuilder {
	private final JobInfo m_info;
	private Component m_parent;
	private int m_showDelay;
	private int m_minDisplay;

	public ProgressDialogBuilder(JobInfo info) {
		m_info = info;
	}

	public ProgressDialogBuilder parent(Component parent) {
		m_parent = parent;
		return this;
	}

	/** showDelayMs: wait before the dialog appears; minDisplayMs: least time it stays once shown. */
	public ProgressDialogBuilder delays(int showDelayMs, int minDisplayMs) {
		m_showDelay = showDelayMs;
		m_minDisplay = minDisplayMs;
		return this;
	}

	public ProgressDialog build() {
		return new ProgressDialog(m_info, m_parent, m_showDelay, m_minDisplay);
	}
}
