// Stand-in for the host product's object communicator of the recording proxy.
package com.greenhat.vie.comms.util;

/** Only its security token is used by the plug-in. */
public class ObjectCommunicatorImpl {

	/** The token a caller presents to the recording proxy. */
	public static class SecurityToken {
		private final String value;

		public SecurityToken(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
