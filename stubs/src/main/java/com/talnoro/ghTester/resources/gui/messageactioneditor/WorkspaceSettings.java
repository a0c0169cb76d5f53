// Stand-in for the host product's workspace settings of the message action editor.
package com.talnoro.ghTester.resources.gui.messageactioneditor;

/** The message editor's workspace settings (one per host). */
public final class WorkspaceSettings {

	private static final WorkspaceSettings INSTANCE = new WorkspaceSettings();

	private WorkspaceSettings() {
	}

	public static WorkspaceSettings getInstance() {
		return INSTANCE;
	}
}
