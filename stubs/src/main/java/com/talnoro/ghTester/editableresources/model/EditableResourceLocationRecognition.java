// Stand-in for the host product's recognition of resource locations (files or URLs dropped in).
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/** Tells whether a location holds a resource of one type, and builds that resource. */
public interface EditableResourceLocationRecognition {

	boolean isSupportedLocation(String location);

	EditableResource buildResource(Project project, String location);
}
