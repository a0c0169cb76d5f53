// Stand-in for the host product's run-time log of a test step.
package com.ibm.rational.rit.spi.common.util;

/** Log entries take a MessageFormat pattern and its arguments. */
public interface Log {

	void logInformation(String pattern, Object[] args);

	void logWarning(String pattern, Object[] args);

	void logDebug(String pattern, Object[] args);
}
