package com.talnoro.http.rest.sync;

/**
 * Protocols an HTTP configuration may use.
 */
public enum Protocol {
	HTTP, HTTPS;
	
	/**
	 * Finds the protocol by the given {@code protocolName}, ignoring case.
	 * @param protocolName the protocol name to look up
	 * @return the matching protocol, or null if no such mapping exists
	 */
	public static Protocol forString(String protocolName) {
		// Case-insensitive: "https" and "HTTPS" both match HTTPS. A null name matches nothing.
		for (Protocol protocol : values()) {
			if (protocol.name().equalsIgnoreCase(protocolName)) {
				return protocol;
			}
		}
		return null;
	}
}
