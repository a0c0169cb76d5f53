// Stand-in for the host product's monitor event.
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public interface UnmaskedMonitorEvent {

	A3Message getMessage();

	String getDescription();

	long getTimestamp();

	String getCorrelationValue();

	DirectionType getDirection();
}
