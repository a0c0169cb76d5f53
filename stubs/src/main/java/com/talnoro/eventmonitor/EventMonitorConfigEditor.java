// Stand-in for the host product's event monitor settings editor.
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

import javax.swing.JPanel;

/** Shows a monitor's settings: restoreState loads them, layoutPanel fills the host's panel. */
public interface EventMonitorConfigEditor {
	void restoreState(Config config);

	void layoutPanel(JPanel panel);
}
