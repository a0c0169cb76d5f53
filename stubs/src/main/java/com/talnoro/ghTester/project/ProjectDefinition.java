// Stand-in for the host product's project definition (the project's own settings).
package com.talnoro.ghTester.project;

public class ProjectDefinition {

	private final ServerSettings m_serverSettings = new ServerSettings();

	public ServerSettings getServerSettings() {
		return m_serverSettings;
	}
}
