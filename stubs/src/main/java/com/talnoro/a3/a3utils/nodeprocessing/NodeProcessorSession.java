// Stand-in for the host product's node processing session (one message being sent).
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.identity.AuthenticationManager;

/** What a node processor may use while a message is compiled: the identity stores. */
public class NodeProcessorSession {

	private final AuthenticationManager m_authManager;

	public NodeProcessorSession(AuthenticationManager authManager) {
		m_authManager = authManager;
	}

	public AuthenticationManager getAuthManager() {
		return m_authManager;
	}
}
