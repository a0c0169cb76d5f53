// Stand-in for the host product's description of a project on the Automation Server.
package com.talnoro.ghTester.project.core;

public class ServerProjectDescriptor {

	private final String m_id;
	private final String m_name;

	public ServerProjectDescriptor(String id, String name) {
		m_id = id;
		m_name = name;
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}
}
