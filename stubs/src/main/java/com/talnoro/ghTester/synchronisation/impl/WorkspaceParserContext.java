// Stand-in for the host product's parser context of a project workspace.
package com.talnoro.ghTester.synchronisation.impl;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;

/**
 * Parses into a project: new resources come from the factories the host registered for their
 * types, names from the project's application model.
 */
public class WorkspaceParserContext implements SyncSourceParserContext {

	private final Project project;

	public WorkspaceParserContext(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	/** A new resource of the type, or null when no factory is registered for it. */
	@Override
	public EditableResource createResource(String type) {
		EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(type);
		return factory == null ? null : factory.create(project);
	}

	@Override
	public String getResourceName(String id) {
		EditableResource resource = project.getApplicationModel().getEditableResource(id);
		return resource == null ? null : resource.getName();
	}
}
