// Stand-in for the host product's messaging operation resource.
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/** An operation: its message exchange settings and the resources it depends on. */
public class MessagingOperationDefinition extends EditableResource {

	private final EditableMEPProperties properties = new EditableMEPProperties();
	private final Dependencies dependencies = new Dependencies();

	public MessagingOperationDefinition(Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return "operation_resource";
	}

	public EditableMEPProperties getProperties() {
		return properties;
	}

	public Dependencies getDependencies() {
		return dependencies;
	}
}
