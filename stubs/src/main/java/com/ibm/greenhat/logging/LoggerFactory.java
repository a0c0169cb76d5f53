// Stand-in for the host product's logger factory.
package com.ibm.greenhat.logging;

public final class LoggerFactory {
	private LoggerFactory() {
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type.getName());
	}
}
