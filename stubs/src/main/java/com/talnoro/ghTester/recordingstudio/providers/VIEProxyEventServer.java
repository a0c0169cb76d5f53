// Stand-in for the host product's recording proxy event server.
package com.talnoro.ghTester.recordingstudio.providers;

/** Only its configured bind address is read by the plug-in. */
public final class VIEProxyEventServer {

	/** System property holding the address the event server binds to. */
	public static final String BIND_ADDRESS_PROPERTY = "vie.event.server.bind.address";

	private VIEProxyEventServer() {
	}

	/** The configured bind address, or null when none is set. */
	public static String getConfiguredBindAddress() {
		String address = System.getProperty(BIND_ADDRESS_PROPERTY);
		return address == null || address.trim().isEmpty() ? null : address.trim();
	}
}
