// Stand-in for the host product's time source.
package com.talnoro.utils.datetime.timeprovider;

public interface TimeProvider {

	/** Milliseconds since the epoch. */
	long getCurrentTime();
}
