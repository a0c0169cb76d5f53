// Stand-in for the host product's project.
package com.talnoro.ghTester.project.core;

import com.talnoro.a3.a3core.TransportManager;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.EditableResourcePropertyCache;
import com.talnoro.ghTester.environment.model.EnvironmentRegistry;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A project: its resources and its environments. */
public class Project {

	private final ApplicationModel applicationModel = new ApplicationModel();
	private final EnvironmentRegistry environmentRegistry = new EnvironmentRegistry();
	private final EditableResourcePropertyCache propertyCache = new EditableResourcePropertyCache();
	private final TransportManager transportManager = new TransportManager();

	public IApplicationModel getApplicationModel() {
		return applicationModel;
	}

	public TransportManager getTransportManager() {
		return transportManager;
	}

	public EnvironmentRegistry getEnvironmentRegistry() {
		return environmentRegistry;
	}

	public EditableResourcePropertyCache getEditableResourcePropertyCache() {
		return propertyCache;
	}

	/** The resources saved in the project, by id. */
	private static final class ApplicationModel implements IApplicationModel {

		private final Map<String, EditableResource> resources = new LinkedHashMap<>();

		@Override
		public EditableResource getEditableResource(String id) {
			return resources.get(id);
		}

		@Override
		public void saveEditableResource(String id, EditableResource resource) {
			resources.put(id, resource);
		}

		@Override
		public boolean containsItem(String id) {
			return resources.containsKey(id);
		}

		@Override
		public Collection<EditableResource> getEditableResources() {
			return new ArrayList<>(resources.values());
		}
	}
}
