// Stand-in for the host product's logical infrastructure component resource.
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/** A logical transport, bound to physical resources of one type. */
public class InfrastructureComponentDefinition extends EditableResource {

	private String physicalInfrastructureType;

	public InfrastructureComponentDefinition(Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return "infrastructure_component_resource";
	}

	public String getPhysicalInfrastructureType() {
		return physicalInfrastructureType;
	}

	public void setPhysicalInfrastructureType(String physicalInfrastructureType) {
		this.physicalInfrastructureType = physicalInfrastructureType;
	}
}
