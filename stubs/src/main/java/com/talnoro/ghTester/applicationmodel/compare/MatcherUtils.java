// Stand-in for the host product's application model compare utilities.
package com.talnoro.ghTester.applicationmodel.compare;

import java.util.Objects;

public final class MatcherUtils {

	private MatcherUtils() {
	}

	/** Two values match when both are null or they are equal. */
	public static boolean matches(String a, String b) {
		return Objects.equals(a, b);
	}
}
