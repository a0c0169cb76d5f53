// Stand-in for the host product's sync results.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything one sync produced, kept in the order it was added: logical items (with their parent
 * item), physical items, bindings from logical to physical ids, environment variables, the schema
 * sources it touched, messages and the post-sync configuration requests.
 */
public class SyncResults {

	private final Map<String, SyncSourceItem> items = new LinkedHashMap<>();
	private final Map<String, EditableResource> resources = new LinkedHashMap<>();
	private final Map<String, SyncSourceItem> parents = new LinkedHashMap<>();
	private final List<SyncSourceItem> logicalItems = new ArrayList<>();
	private final List<SyncSourceItem> physicalItems = new ArrayList<>();
	private final Map<String, String> bindings = new LinkedHashMap<>();
	private final Map<String, EnvironmentProperty> environmentVariables = new LinkedHashMap<>();
	private final Map<String, Boolean> environmentOverwrite = new LinkedHashMap<>();
	private final Set<String> affectedSchemaSources = new LinkedHashSet<>();
	private final List<SyncProblem> messages = new ArrayList<>();
	private final List<ConfigurationRequest> postSyncConfigurations = new ArrayList<>();

	public void addLogicalItem(SyncSourceItem parent, SyncSourceItem item, EditableResource resource) {
		items.put(item.getItemID(), item);
		resources.put(item.getItemID(), resource);
		if (parent != null) {
			parents.put(item.getItemID(), parent);
		}
		logicalItems.add(item);
	}

	public void addPhysicalItem(SyncSourceItem item, EditableResource resource) {
		items.put(item.getItemID(), item);
		resources.put(item.getItemID(), resource);
		physicalItems.add(item);
	}

	public void addBinding(String logicalID, String physicalID) {
		bindings.put(logicalID, physicalID);
	}

	/** The item added under this id, or null. */
	public SyncSourceItem getSyncTargetItem(String id) {
		return items.get(id);
	}

	/** The first variable of a name is kept; overwrite says whether it replaces a project value. */
	public void addEnvironmentVariable(EnvironmentProperty property, boolean overwrite) {
		if (!environmentVariables.containsKey(property.getName())) {
			environmentVariables.put(property.getName(), property);
			environmentOverwrite.put(property.getName(), overwrite);
		}
	}

	public void addAffectedSchemaSource(String id) {
		affectedSchemaSources.add(id);
	}

	public void addMessage(String source, int level, String message) {
		addMessage(source, level, message, null);
	}

	public void addMessage(String source, int level, String message, Throwable cause) {
		messages.add(new SyncProblem(source, level, message, cause));
	}

	/** A null request (nothing to configure) is not kept. */
	public void addPostSyncConfiguration(ConfigurationRequest request) {
		if (request != null) {
			postSyncConfigurations.add(request);
		}
	}

	public List<SyncSourceItem> getLogicalItems() {
		return logicalItems;
	}

	public List<SyncSourceItem> getPhysicalItems() {
		return physicalItems;
	}

	public EditableResource getResource(String id) {
		return resources.get(id);
	}

	public SyncSourceItem getParent(String id) {
		return parents.get(id);
	}

	public Map<String, String> getBindings() {
		return bindings;
	}

	public Map<String, EnvironmentProperty> getEnvironmentVariables() {
		return environmentVariables;
	}

	public boolean isOverwrite(String variableName) {
		return Boolean.TRUE.equals(environmentOverwrite.get(variableName));
	}

	public Set<String> getAffectedSchemaSources() {
		return affectedSchemaSources;
	}

	public List<SyncProblem> getMessages() {
		return messages;
	}

	public List<ConfigurationRequest> getPostSyncConfigurations() {
		return postSyncConfigurations;
	}
}
