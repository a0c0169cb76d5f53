// Stand-in for the host product's HTTP constants.
package com.talnoro.utils.http;

public final class HTTPConstants {

	public static final String DEFAULT_PORT = "80";

	/** The reason phrase of the default timeout response (503). */
	public static final String DEFAULT_RESPONSE_PHRASE = "Service Unavailable";

	public static final String[] HTTP_VERSIONS = { "1.0", "1.1" };

	private HTTPConstants() {
	}
}
