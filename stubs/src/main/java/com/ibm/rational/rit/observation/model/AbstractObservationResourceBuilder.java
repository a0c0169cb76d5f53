// Stand-in for the host product's observed resource builder base.
package com.ibm.rational.rit.observation.model;

import com.talnoro.config.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds application model items for an observed resource. The stand-in keeps the items it is
 * asked to create: physical transports (type and settings), logical resources (type and name)
 * and the bindings between them.
 */
public abstract class AbstractObservationResourceBuilder {

	public static final String EXTENSION_POINT_ID = "com.ibm.rational.rit.observation.model.AbstractObservationResourceBuilder";

	private final Map<String, String> m_types = new HashMap<>();
	private final Map<String, Config> m_physicalConfigs = new HashMap<>();
	private final Map<String, String> m_logicalNames = new HashMap<>();
	private final Map<String, String> m_bindings = new HashMap<>();

	/** Builds the items for the resource properties and returns the physical item's id. */
	public abstract String build(Map<String, String> resourceProperties);

	protected String createPhysicalTransport(String type, Config config) {
		String id = UUID.randomUUID().toString();
		m_types.put(id, type);
		m_physicalConfigs.put(id, config);
		return id;
	}

	protected String createLogicalResource(String type, String name) {
		String id = UUID.randomUUID().toString();
		m_types.put(id, type);
		m_logicalNames.put(id, name);
		return id;
	}

	protected void addBinding(String logicalItemId, String physicalItemId) {
		m_bindings.put(logicalItemId, physicalItemId);
	}

	public String getType(String itemId) {
		return m_types.get(itemId);
	}

	public Config getPhysicalConfig(String physicalItemId) {
		return m_physicalConfigs.get(physicalItemId);
	}

	public String getLogicalName(String logicalItemId) {
		return m_logicalNames.get(logicalItemId);
	}

	public Map<String, String> getBindings() {
		return m_bindings;
	}
}
