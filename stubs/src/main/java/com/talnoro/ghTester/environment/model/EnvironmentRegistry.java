// Stand-in for the host product's environment registry.
package com.talnoro.ghTester.environment.model;

/** The environments of a project; the current one is used. */
public class EnvironmentRegistry {

	private final Environment environment = new Environment();

	public Environment getEnvironment() {
		return environment;
	}
}
