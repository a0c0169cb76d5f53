// Stand-in for the host product's editable project resource.
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

import java.util.HashSet;
import java.util.Set;

/** A resource of a project: id, name, type, documentation and the resources it refers to. */
public abstract class EditableResource {

	private final Project project;
	private final Documentation documentation = new Documentation();
	private String id;
	private String name;

	protected EditableResource(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract String getType();

	public Documentation getDocumentation() {
		return documentation;
	}

	/** The tags of the resource's project; null for a resource outside a project. */
	public TagDataStore getTagDataStore() {
		return project == null ? null : new ProjectTagDataStore(project);
	}

	/** The ids of the resources this one refers to; subclasses add theirs to this new set. */
	public Set<String> getDirectReferences() {
		return new HashSet<>();
	}
}
