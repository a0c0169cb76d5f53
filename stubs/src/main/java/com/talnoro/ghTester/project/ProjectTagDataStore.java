// Stand-in for the host product's tag store of a project.
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

/** The tags of a project: the properties of its current environment. */
public class ProjectTagDataStore implements TagDataStore {

	private final Project project;

	public ProjectTagDataStore(Project project) {
		this.project = project;
	}

	@Override
	public Object getValue(String tagName) {
		return project.getEnvironmentRegistry().getEnvironment().getProperty(tagName);
	}
}
