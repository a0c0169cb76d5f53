// Stand-in for the host product's standard event controllers.
package com.talnoro.eventmonitor;

public final class EventControllers {

	/** The controller of events whose flow cannot be steered. */
	public static final EventController NONE = new EventController() {
	};

	private EventControllers() {
	}
}
