// Stand-in for the host product's Automation Server rule event.
package com.hcl.onetestapi.otsclient.events;

public class RuleServerEvent {

	public enum Operation {
		ADDED, REMOVED
	}

	private final String m_ruleId;
	private final Operation m_operation;

	public RuleServerEvent(String ruleId, Operation operation) {
		m_ruleId = ruleId;
		m_operation = operation;
	}

	public String getRuleId() {
		return m_ruleId;
	}

	public Operation getOperation() {
		return m_operation;
	}
}
