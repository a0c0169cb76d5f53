// Stand-in for the host product's proxy routing rule helpers.
package com.talnoro.a3.a3core;

import com.talnoro.lang.Provider;

public final class ProxyRoutingRuleEndpointUtils {

	/** Environment variable that names the host routing rules send stub traffic to. */
	public static final String RULE_HOST_VARIABLE = "IT_PROXY_RULE_HOST";

	private ProxyRoutingRuleEndpointUtils() {
	}

	/** Environment variable mapping stub ports to the ports routing rules use: "from:to,from:to". */
	public static final String RULE_PORT_MAPPING_VARIABLE = "IT_PROXY_RULE_PORT_MAPPING";

	/** Warns when a proxy elsewhere could not reach host (a loopback address). */
	public static void warnAboutHostIfNecessary(String host) {
		if (host == null || host.equalsIgnoreCase("localhost") || host.startsWith("127.") || host.equals("::1")) {
			java.util.logging.Logger.getLogger(ProxyRoutingRuleEndpointUtils.class.getName())
					.warning("Routing rules send traffic to " + host + ", which only a proxy on this machine can reach");
		}
	}

	/** The port the environment mapping gives for port, or port itself when it maps nothing. */
	public static int getSystemEnvironmentRulePortMapping(int port) {
		String mapping = System.getenv(RULE_PORT_MAPPING_VARIABLE);
		if (mapping != null) {
			for (String pair : mapping.split(",")) {
				String[] fromTo = pair.trim().split(":");
				if (fromTo.length == 2 && fromTo[0].trim().equals(String.valueOf(port))) {
					return Integer.parseInt(fromTo[1].trim());
				}
			}
		}
		return port;
	}

	/** The host from the environment when set, otherwise the one the transport works out. */
	public static String getSystemEnvironmentRuleHost(Provider<String> configured) {
		String host = System.getenv(RULE_HOST_VARIABLE);
		return host == null || host.trim().isEmpty() ? configured.get() : host.trim();
	}
}
