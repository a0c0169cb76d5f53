// Stand-in for the host product's desktop project.
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.project.core.Project;

/** A project opened in the desktop product, with its own settings. */
public class GHTesterProject extends Project {

	private final ProjectDefinition m_projectDefinition = new ProjectDefinition();

	public ProjectDefinition getProjectDefinition() {
		return m_projectDefinition;
	}
}
