// Stand-in for the host product's ObservableMap change listener.
package com.talnoro.utils;

/** Told of every value put into an ObservableMap it listens to. */
public interface MapChangeListener {

	/** One change: the map and the key that was put. */
	interface Change {
		ObservableMap getMap();

		String getKey();
	}

	void onChanged(Change change);
}
