// Stand-in for the host product's wait time of a test action.
package com.talnoro.utils;

/** How long an action may wait, in milliseconds; 0 waits without limit. */
public final class Wait {

	private final long millis;

	private Wait(long millis) {
		this.millis = millis;
	}

	public static Wait ofMillis(long millis) {
		return new Wait(millis);
	}

	public long getMillis() {
		return millis;
	}
}
