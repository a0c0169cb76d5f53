// Stand-in for the host product's transport part of a proxy routing rule.
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.proxy.Proxy;
import com.talnoro.config.Config;

/**
 * What a transport type adds to a routing rule of the proxy: the condition matching a stub's
 * traffic, the activity routing it to the stub, and the kind of traffic.
 */
public abstract class ProxyRoutingRuleTransportContributor {

	/** The activity could not be contributed. */
	public static class ContributionException extends Exception {
		private static final long serialVersionUID = 1L;

		public ContributionException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public abstract Proxy.Condition getCondition(Transport transport, Config subscriptionConfig);

	public abstract ActivityContributionResult getActivity(Transport transport) throws ContributionException;

	public abstract Proxy.ProxyType getType(Transport transport);
}
