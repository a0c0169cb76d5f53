// Stand-in for the host product's plain problem report.
package com.talnoro.problems;

/** A problem given by its report, level, source and a short title. */
public class SimpleProblem implements Problem {

	private final String m_report;
	private final int m_level;
	private final Object m_source;
	private final String m_title;

	public SimpleProblem(String report, int level, Object source, String title) {
		m_report = report;
		m_level = level;
		m_source = source;
		m_title = title;
	}

	@Override
	public Object getSource() {
		return m_source;
	}

	@Override
	public int getLevel() {
		return m_level;
	}

	@Override
	public String getReport() {
		return m_report;
	}

	@Override
	public Throwable getCause() {
		return null;
	}

	public String getTitle() {
		return m_title;
	}
}
