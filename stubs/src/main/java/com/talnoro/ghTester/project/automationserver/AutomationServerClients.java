// Stand-in for the host product's shared Automation Server clients.
package com.talnoro.ghTester.project.automationserver;

import com.hcl.onetestapi.otsclient.AutomationServerHttpsClient;
import com.talnoro.ghTester.project.GHTesterProject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/** One client per server URL, shared by every project that names that server. */
public final class AutomationServerClients {

	private static final Map<URI, AutomationServerHttpsClient> CLIENTS = new HashMap<>();

	private AutomationServerClients() {
	}

	public static synchronized AutomationServerHttpsClient getSharedClient(GHTesterProject project)
			throws URISyntaxException, IOException, GeneralSecurityException {
		String url = project.getProjectDefinition().getServerSettings().getAutomationServerSettings().getServerUrl();
		if (url == null) {
			throw new IOException("The project names no Automation Server");
		}
		URI uri = new URI(url);
		return CLIENTS.computeIfAbsent(uri, AutomationServerHttpsClient::new);
	}
}
