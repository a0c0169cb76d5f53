// Stand-in for the host product's builder of destination-host proxy conditions.
package com.greenhat.vie.comms.proxy.util;

import com.greenhat.vie.comms.proxy.Proxy.Condition;

/** Builds the HOST condition for a destination host. */
public class HostConditionBuilder {

	private boolean excludeSourceMatching;

	/** Whether the condition must not also match the source host (kept for the rule's owner). */
	public HostConditionBuilder excludeSourceMatching(boolean exclude) {
		this.excludeSourceMatching = exclude;
		return this;
	}

	public boolean isExcludeSourceMatching() {
		return excludeSourceMatching;
	}

	public Condition buildHostConditions(String destHost) {
		return Condition.newBuilder().setType(Condition.Type.HOST).setStringCondition(destHost).build();
	}
}
