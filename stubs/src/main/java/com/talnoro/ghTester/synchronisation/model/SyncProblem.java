// Stand-in for the host product's sync problem.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.problems.Problem;

/** A message a sync reports against a place in its source (level 1 warning, 2 error). */
public class SyncProblem implements Problem {

	private final String source;
	private final int level;
	private final String report;
	private final Throwable cause;

	public SyncProblem(String source, int level, String report, Throwable cause) {
		this.source = source;
		this.level = level;
		this.report = report;
		this.cause = cause;
	}

	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public String getReport() {
		return report;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}
}
