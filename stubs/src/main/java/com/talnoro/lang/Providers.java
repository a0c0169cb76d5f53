// Stand-in for the host product's value provider helpers.
package com.talnoro.lang;

public final class Providers {

	private Providers() {
	}

	/** A provider that always gives value. */
	public static <T> Provider<T> of(T value) {
		return () -> value;
	}
}
