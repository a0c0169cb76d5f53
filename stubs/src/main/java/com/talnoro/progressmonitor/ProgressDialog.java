// Stand-in for the host product's progress dialog (runs an Eclipse job and shows its progress).
package com.talnoro.progressmonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Schedules a job and waits for it; after the show delay a dialog with the job's message and a
 * Cancel button appears (not without a display). cancelJobAndClose cancels the job and closes it.
 */
public class ProgressDialog {
	private final JobInfo m_info;
	private final Component m_parent;
	private final int m_showDelay;
	private final int m_minDisplay;
	private volatile Job m_job;
	private volatile JDialog m_dialog;
	private volatile Timer m_timer;

	ProgressDialog(JobInfo info, Component parent, int showDelay, int minDisplay) {
		m_info = info;
		m_parent = parent;
		m_showDelay = showDelay;
		m_minDisplay = minDisplay;
	}

	/** Runs the job and returns when it has finished (or was cancelled). */
	public void invokeAndWait(Job job) {
		m_job = job;
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeLater(() -> {
				m_timer = new Timer(m_showDelay, e -> X_show());
				m_timer.setRepeats(false);
				m_timer.start();
			});
		}
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		X_close();
	}

	public void cancelJobAndClose() {
		Job job = m_job;
		if (job != null) {
			job.cancel();
		}
		X_close();
	}

	private void X_show() {
		if (m_job == null || m_job.getState() == Job.NONE) {
			return;
		}
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(m_parent), m_info.getTitle());
		dialog.getContentPane().add(new JLabel(m_info.getMessage(), m_info.getIcon(), JLabel.LEFT), BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		dialog.getContentPane().add(bar, BorderLayout.CENTER);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancelJobAndClose());
		dialog.getContentPane().add(cancel, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(m_parent);
		dialog.setVisible(true);
		m_dialog = dialog;
	}

	private void X_close() {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			if (m_timer != null) {
				m_timer.stop();
			}
			JDialog dialog = m_dialog;
			if (dialog != null) {
				Timer t = new Timer(m_minDisplay, e -> dialog.dispose());
				t.setRepeats(false);
				t.start();
				m_dialog = null;
			}
		});
	}
}
