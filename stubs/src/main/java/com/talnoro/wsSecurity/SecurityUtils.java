// Stand-in for the host product's WS-Security utilities.
package com.talnoro.wsSecurity;

/** Only the key usage kinds the plug-in names. */
public final class SecurityUtils {

	/** What an algorithm or key is used for. */
	public enum Usage {
		Sign, Encrypt
	}

	private SecurityUtils() {
	}
}
