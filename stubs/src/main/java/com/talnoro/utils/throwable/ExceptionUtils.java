// Stand-in for the host product's exception helpers.
package com.talnoro.utils.throwable;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/** The throwable's stack trace, with its causes, as text. */
	public static String throwableToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
