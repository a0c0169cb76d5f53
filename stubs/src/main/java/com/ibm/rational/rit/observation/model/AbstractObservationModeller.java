// Stand-in for the host product's observation modeller extension point.
package com.ibm.rational.rit.observation.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Turns an observed resource into application model items: a physical transport, a logical
 * resource bound to it and one operation per selected invocation. Items already in the model
 * that the matchers for the modeller's type accept are reused instead of created again.
 */
public abstract class AbstractObservationModeller {

	public static final String EXTENSION_POINT_ID = "com.ibm.rational.rit.observation.model.AbstractObservationModeller";

	private Project m_project;
	private PhysicalResourceMatcher m_physicalMatcher;
	private OperationMatcher m_operationMatcher;
	private final Map<String, String> m_bindings = new LinkedHashMap<>();
	private final Map<String, List<String>> m_operations = new LinkedHashMap<>();
	private final Map<String, String> m_apiIds = new LinkedHashMap<>();

	/** Joins the modeller to the project whose application model it fills and to its type's matchers. */
	public void setApplicationModel(Project project, PhysicalResourceMatcher physicalMatcher, OperationMatcher operationMatcher) {
		m_project = project;
		m_physicalMatcher = physicalMatcher;
		m_operationMatcher = operationMatcher;
	}

	public void build(ObservationResource destination, String newApiID) {
		buildInternal(destination, newApiID);
	}

	/** The physical item bound to a logical item this modeller made or reused. */
	public String getBoundPhysicalId(String logicalItemId) {
		return m_bindings.get(logicalItemId);
	}

	/** The operations under a logical item, in the order they were made or reused. */
	public List<String> getOperationIds(String logicalItemId) {
		return m_operations.getOrDefault(logicalItemId, new ArrayList<>());
	}

	/** The API an item was made for. */
	public String getApiId(String itemId) {
		return m_apiIds.get(itemId);
	}

	protected abstract void buildInternal(ObservationResource destination, String newApiID);

	public abstract String getInfrastructureType(ObservationResource destination);

	public abstract Set<String> getInfrastructureTypes();

	protected abstract void addTransportSpecificSettingsToOperation(ObservationResource destination, ObservationResourceInvocation destinationInvocation,
			MessagingOperationDefinition messagingOperation);

	protected abstract Map<String, Object> convertResourceToMatcherProperties(ObservationResource destination);

	protected abstract Map<String, Object> convertInvocationToMatcherProperties(ObservationResource destination, ObservationResourceInvocation destinationInvocation);

	/** Returns the ids of the logical and the physical item, reusing a matching physical transport. */
	protected PairValue<String, String> createLogicalAndPhysicalResourcesAsNecessary(ObservationResource destination, String name, Config config, String newApiID) {
		Map<String, Object> criteria = convertResourceToMatcherProperties(destination);
		IApplicationModel model = m_project.getApplicationModel();
		for (Map.Entry<String, String> binding : m_bindings.entrySet()) {
			if (m_physicalMatcher.matches(model.getEditableResource(binding.getValue()), criteria)) {
				return PairValue.of(binding.getKey(), binding.getValue());
			}
		}
		String physicalId = null;
		for (EditableResource resource : model.getEditableResources()) {
			if (m_physicalMatcher.matches(resource, criteria)) {
				physicalId = resource.getID();
				break;
			}
		}
		if (physicalId == null) {
			TransportDefinition physical = new TransportDefinition(m_project, null);
			physical.setID(UUID.randomUUID().toString());
			physical.setName(name);
			physical.restoreTransportState(config);
			physicalId = save(model, physical, newApiID);
		}
		InfrastructureComponentDefinition logical = new InfrastructureComponentDefinition(m_project);
		logical.setID(UUID.randomUUID().toString());
		logical.setName(name);
		logical.setPhysicalInfrastructureType(getInfrastructureType(destination));
		String logicalId = save(model, logical, newApiID);
		m_bindings.put(logicalId, physicalId);
		return PairValue.of(logicalId, physicalId);
	}

	/** Returns the id of the operation for the invocation under the logical item, reusing a matching one. */
	protected String createOperationAsNecessary(ObservationResource destination, ObservationResourceInvocation invocation, String operationName,
			String logicalItemId, String newApiID) {
		Map<String, Object> criteria = convertInvocationToMatcherProperties(destination, invocation);
		IApplicationModel model = m_project.getApplicationModel();
		List<String> operations = m_operations.computeIfAbsent(logicalItemId, k -> new ArrayList<>());
		for (String id : operations) {
			MessagingOperationDefinition operation = (MessagingOperationDefinition) model.getEditableResource(id);
			if (m_operationMatcher.matchesProducerEndpoint(operation.getProperties().getTestEndpointGetter(0), criteria)
					&& m_operationMatcher.matchesConsumerEndpoint(operation.getProperties().getStubEndpointGetter(0), criteria)) {
				return id;
			}
		}
		MessagingOperationDefinition operation = new MessagingOperationDefinition(m_project);
		operation.setID(UUID.randomUUID().toString());
		operation.setName(operationName);
		operation.getDependencies().mutable().add(logicalItemId);
		addTransportSpecificSettingsToOperation(destination, invocation, operation);
		operations.add(save(model, operation, newApiID));
		return operation.getID();
	}

	private String save(IApplicationModel model, EditableResource resource, String apiId) {
		model.saveEditableResource(resource.getID(), resource);
		m_apiIds.put(resource.getID(), apiId);
		return resource.getID();
	}
}
