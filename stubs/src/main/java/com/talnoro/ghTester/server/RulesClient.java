// Stand-in for the host product's Automation Server rules client.
package com.talnoro.ghTester.server;

import com.greenhat.vie.comms.proxy.Proxy;
import com.hcl.onetestapi.otsclient.AutomationServerHttpsClient;
import com.hcl.onetestapi.otsclient.events.RuleServerEvent;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;

import java.util.Map;

/**
 * Creates and removes proxy rules in a server project. A rule is known by the id of its first
 * activity's recording; the server announces each change on its live event stream.
 */
public class RulesClient {

	private final AutomationServerHttpsClient m_client;
	private final ServerProjectDescriptor m_serverProject;

	public RulesClient(AutomationServerHttpsClient client, ServerProjectDescriptor serverProject) {
		m_client = client;
		m_serverProject = serverProject;
	}

	public void createRule(Proxy.Rule rule) throws AutomationServerApiException {
		if (m_serverProject == null) {
			throw new AutomationServerApiException("No server project is selected, so " + m_client.getBaseUri() + " cannot hold the rule");
		}
		String id = rule.getActivities(0).getRecording().getId();
		Map<String, Object> rules = m_client.getRules();
		synchronized (m_client) {
			if (rules.containsKey(id)) {
				throw new AutomationServerApiException("A rule with id " + id + " exists");
			}
			rules.put(id, rule);
		}
		m_client.publish(new RuleServerEvent(id, RuleServerEvent.Operation.ADDED));
	}

	public void removeRule(String ruleId) throws AutomationServerApiException {
		Object removed;
		synchronized (m_client) {
			removed = m_client.getRules().remove(ruleId);
		}
		if (removed == null) {
			throw new AutomationServerApiException("No rule with id " + ruleId);
		}
		m_client.publish(new RuleServerEvent(ruleId, RuleServerEvent.Operation.REMOVED));
	}
}
