// Stand-in for the host product's post-sync configuration request.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JComponent;

/** A set-up step the host offers the user after a sync: a panel to fill in, then apply. */
public interface ConfigurationRequest {

	String getType();

	String getName();

	String getDescription();

	JComponent getComponent(GHTesterWorkspace workspace);

	void apply(GHTesterWorkspace workspace);
}
