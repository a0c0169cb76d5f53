// Stand-in for the host product's activity contribution factory.
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.proxy.Proxy;
import com.talnoro.lang.ThrowingProvider;

public final class ActivityContributionResults {

	private ActivityContributionResults() {
	}

	/** A contribution of an activity already built. */
	public static ActivityContributionResult of(Proxy.Activity activity) {
		return () -> activity;
	}

	/** A contribution whose provider runs only when its activity is asked for. */
	public static ActivityContributionResult deferredContribution(
			ThrowingProvider<ActivityContributionResult, ProxyRoutingRuleTransportContributor.ContributionException> provider) {
		return () -> provider.get().getActivity();
	}
}
