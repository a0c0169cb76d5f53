// Stand-in for the host product's ephemeral port range switch.
package com.talnoro.utils;

public final class EphemeralPortRange {

	/** System property that makes servers take any free port instead of a configured one. */
	public static final String PROPERTY = "greenhat.ephemeral.port.range";

	private EphemeralPortRange() {
	}

	public static boolean isSet() {
		return Boolean.getBoolean(PROPERTY);
	}
}
