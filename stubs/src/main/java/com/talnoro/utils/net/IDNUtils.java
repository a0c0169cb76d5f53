// Stand-in for the host product's internationalised host name helpers.
package com.talnoro.utils.net;

import java.net.IDN;

public final class IDNUtils {

	private IDNUtils() {
	}

	/** The ASCII (punycode) form of a host name; null stays null. */
	public static String encodeHost(String host) {
		return host == null ? null : IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
	}

	/** The Unicode form of a host name; null stays null. */
	public static String decodeHost(String host) {
		return host == null ? null : IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
	}
}
