// Stand-in for the host product's Automation Server settings of a project.
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.project.core.ServerProjectDescriptor;

/** Where the project's Automation Server is and which of its projects this one is. */
public class AutomationServerSettings {

	private String m_serverUrl;
	private ServerProjectDescriptor m_serverProject;

	public String getServerUrl() {
		return m_serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		m_serverUrl = serverUrl;
	}

	public ServerProjectDescriptor getServerProject() {
		return m_serverProject;
	}

	public void setServerProject(ServerProjectDescriptor serverProject) {
		m_serverProject = serverProject;
	}
}
