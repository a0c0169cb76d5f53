// Stand-in for the host product's problem report.
package com.talnoro.problems;

/** A reported problem: where it is, how bad (1 warning, 2 error), what, and why. */
public interface Problem {

	Object getSource();

	int getLevel();

	String getReport();

	Throwable getCause();
}
