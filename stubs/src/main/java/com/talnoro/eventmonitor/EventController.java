// Stand-in for the host product's event controller handed with monitor events.
package com.talnoro.eventmonitor;

/** Lets the receiver of an event steer the monitored flow; the plug-in only passes it on. */
public interface EventController {
}
