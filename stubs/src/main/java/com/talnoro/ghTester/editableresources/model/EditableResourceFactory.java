// Stand-in for the host product's editable resource factory.
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/** Makes new resources of one type for a project. */
public interface EditableResourceFactory {

	EditableResource create(Project project);
}
