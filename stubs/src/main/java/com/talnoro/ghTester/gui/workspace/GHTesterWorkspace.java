// Stand-in for the host product's workspace.
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.project.core.Project;

/** The workspace of the open project. */
public class GHTesterWorkspace {

	private final Project project;

	public GHTesterWorkspace(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}
}
