// Stand-in for the host product's logging level.
package com.ibm.greenhat.logging;

public enum Level {
	ERROR(java.util.logging.Level.SEVERE), DEBUG(java.util.logging.Level.FINE), TRACE(java.util.logging.Level.FINEST);

	final java.util.logging.Level julLevel;

	Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}
}
