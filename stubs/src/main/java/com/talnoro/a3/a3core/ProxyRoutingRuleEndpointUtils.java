// Stand-in for the host product's proxy routing rule helpers.
package com.talnoro.a3.a3core;

import com.talnoro.lang.Provider;

public final class ProxyRoutingRuleEndpointUtils {

	/** Environment variable that names the host routing rules send stub traffic to. */
	public static final String RULE_HOST_VARIABLE = "IT_PROXY_RULE_HOST";

	private ProxyRoutingRuleEndpointUtils() {
	}

	/** The host from the environment when set, otherwise the one the transport works out. */
	public static String getSystemEnvironmentRuleHost(Provider<String> configured) {
		String host = System.getenv(RULE_HOST_VARIABLE);
		return host == null || host.trim().isEmpty() ? configured.get() : host.trim();
	}
}
