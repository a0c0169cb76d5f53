// Stand-in for the host product's list of problems.
package com.talnoro.problems;

import java.util.ArrayList;
import java.util.List;

/** The problems reported so far, in order. */
public class ProblemsModel {

	private final List<Problem> m_problems = new ArrayList<>();

	public synchronized void addProblem(Problem problem) {
		m_problems.add(problem);
	}

	public synchronized List<Problem> getProblems() {
		return new ArrayList<>(m_problems);
	}
}
