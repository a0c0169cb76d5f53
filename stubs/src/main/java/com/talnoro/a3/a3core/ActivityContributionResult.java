// Stand-in for the host product's activity a transport contributes to a proxy routing rule.
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.proxy.Proxy;

/** The activity of a routing rule; a deferred contribution does its work when asked for it. */
public interface ActivityContributionResult {

	Proxy.Activity getActivity() throws ProxyRoutingRuleTransportContributor.ContributionException;
}
