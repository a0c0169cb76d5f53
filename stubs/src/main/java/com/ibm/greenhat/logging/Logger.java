// Stand-in for the host product's logger.
package com.ibm.greenhat.logging;

public class Logger {
	private final java.util.logging.Logger delegate;

	Logger(String name) {
		this.delegate = java.util.logging.Logger.getLogger(name);
	}

	public void log(Level level, String message) {
		delegate.log(level.julLevel, message);
	}
}
