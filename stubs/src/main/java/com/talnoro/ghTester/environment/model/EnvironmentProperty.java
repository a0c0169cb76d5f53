// Stand-in for the host product's environment property.
package com.talnoro.ghTester.environment.model;

import java.util.Objects;

/** A property's name, value and description; equal when all three are. */
public class EnvironmentProperty {

	private final String name;
	private final String value;
	private final String description;

	public EnvironmentProperty(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EnvironmentProperty)) {
			return false;
		}
		EnvironmentProperty other = (EnvironmentProperty) o;
		return Objects.equals(name, other.name) && Objects.equals(value, other.value) && Objects.equals(description, other.description);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value, description);
	}
}
