// Stand-in for the host product's factory of synced service component resources.
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Makes the resources of one definition type and names them after their location. */
public abstract class SyncedServiceComponentFactory implements EditableResourceFactory {

	public abstract String getType();

	public abstract String getDisplayDescription(SyncedServiceComponentDefinition component);

	/** The file extensions a definition of this type has. */
	public abstract List<String> getSyncResourceExtensions();

	/** Whether the location must be a URL. */
	public boolean getForceURL() {
		return false;
	}

	/** The type of the service registry entries this resource can come from, or null for none. */
	public String getRegistryResourceType() {
		return null;
	}

	@Override
	public SyncedServiceComponentDefinition create(Project project) {
		return new SyncedServiceComponentDefinition(project, this);
	}

	protected String getDefaultName(SyncedServiceComponentDefinition component) {
		return getDefaultName(component, Collections.<String> emptySet());
	}

	/**
	 * The last segment of the location, skipping conventional file names (such as swagger.json)
	 * that say nothing about the API; the type when there is no location.
	 */
	protected String getDefaultName(SyncedServiceComponentDefinition component, Collection<String> conventionalNames) {
		String location = component.getLocation();
		if (location == null) {
			return getType();
		}
		String[] segments = location.replace('\\', '/').split("/");
		for (int i = segments.length - 1; i >= 0; i--) {
			String segment = segments[i];
			if (!segment.isEmpty() && conventionalNames.stream().noneMatch(segment::equalsIgnoreCase)) {
				return segment;
			}
		}
		return location;
	}
}
