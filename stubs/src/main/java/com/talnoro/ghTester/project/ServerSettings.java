// Stand-in for the host product's server settings of a project.
package com.talnoro.ghTester.project;

public class ServerSettings {

	private final AutomationServerSettings m_automationServerSettings = new AutomationServerSettings();

	public AutomationServerSettings getAutomationServerSettings() {
		return m_automationServerSettings;
	}
}
