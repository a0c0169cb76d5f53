// Stand-in for the host product's application model (the resources of a project).
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Collection;

/** The project's resources by id. */
public interface IApplicationModel {

	EditableResource getEditableResource(String id);

	void saveEditableResource(String id, EditableResource resource);

	boolean containsItem(String id);

	/** Every resource of the project, in the order they were first saved. */
	Collection<EditableResource> getEditableResources();
}
