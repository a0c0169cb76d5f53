// Stand-in for the host product's registry of resource factories.
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The resource factories the host knows, by resource type: its own from the start, a plug-in's once registered. */
public final class EditableResourceManager {

	private static final EditableResourceManager INSTANCE = new EditableResourceManager();

	private final Map<String, EditableResourceFactory> m_factories = new HashMap<>();

	private EditableResourceManager() {
		register(AdhocMonitorResource.TYPE, AdhocMonitorResource::new);
		register("service_component_resource", ServiceComponentDefinition::new);
		register("operation_resource", MessagingOperationDefinition::new);
		register("infrastructure_component_resource", InfrastructureComponentDefinition::new);
		register("jsonschema_schema", project -> new SimpleSchemaSourceDefinition(project, "jsonschema_schema", null));
	}

	public static EditableResourceManager getInstance() {
		return INSTANCE;
	}

	public synchronized void register(String type, EditableResourceFactory factory) {
		m_factories.put(type, factory);
	}

	public synchronized EditableResourceFactory getFactory(String type) {
		return m_factories.get(type);
	}

	public synchronized Collection<EditableResourceFactory> getFactories() {
		return new ArrayList<>(m_factories.values());
	}
}
