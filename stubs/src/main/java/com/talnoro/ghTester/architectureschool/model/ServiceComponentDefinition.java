// Stand-in for the host product's service component resource.
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/** A logical service component (a folder of operations). */
public class ServiceComponentDefinition extends EditableResource {

	public ServiceComponentDefinition(Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return "service_component_resource";
	}
}
