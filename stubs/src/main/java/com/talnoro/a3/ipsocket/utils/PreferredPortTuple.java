// Stand-in for the host product's preferred server port and where it came from.
package com.talnoro.a3.ipsocket.utils;

public class PreferredPortTuple {

	/** Where the port came from. */
	public enum PortMode {
		SETTINGS_TAB, SERVER_TAB_OVERRIDE, ENV_VAR_OVERRIDE
	}

	private final int port;
	private final PortMode portMode;

	public PreferredPortTuple(int port, PortMode portMode) {
		this.port = port;
		this.portMode = portMode;
	}

	public int getPort() {
		return port;
	}

	public PortMode getPortMode() {
		return portMode;
	}
}
