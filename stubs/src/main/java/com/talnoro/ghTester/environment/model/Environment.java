// Stand-in for the host product's environment.
package com.talnoro.ghTester.environment.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named property values (with a description) that tags resolve to. */
public class Environment {

	private final Map<String, EnvironmentProperty> properties = new LinkedHashMap<>();
	private final Map<String, String> bindings = new LinkedHashMap<>();

	/** The value of a property, or null. */
	public String getProperty(String name) {
		EnvironmentProperty property = properties.get(name);
		return property == null ? null : property.getValue();
	}

	public void setProperty(String name, String value, String description) {
		properties.put(name, new EnvironmentProperty(name, value, description));
	}

	/** Binds a logical resource to the physical resource that stands for it in this environment. */
	public void bind(String logicalId, String physicalId) {
		bindings.put(logicalId, physicalId);
	}

	/** The physical resource bound to a logical one, or null. */
	public String getBinding(String logicalId) {
		return bindings.get(logicalId);
	}
}
