// Stand-in for the host product's predicate helpers.
package com.talnoro.lang;

import com.google.common.base.Predicate;

public final class Predicates {

	private Predicates() {
	}

	/** True for strings equal to value, ignoring case. */
	public static Predicate<String> equalIgnoreCaseTo(String value) {
		return s -> s != null && s.equalsIgnoreCase(value);
	}
}
