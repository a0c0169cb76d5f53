// Stand-in for the host product's plain monitor event.
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;

import java.util.Date;

public class DefaultUnmaskedMonitorEvent implements UnmaskedMonitorEvent {

	private final A3Message message;
	private final String description;
	private final long timestamp;
	private final String correlationValue;
	private final DirectionType direction;

	public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlationValue, DirectionType direction) {
		this.message = message;
		this.description = description;
		this.timestamp = timestamp;
		this.correlationValue = correlationValue;
		this.direction = direction;
	}

	private String eventType;

	/** An event of a named kind (a Recording Studio action such as "send_request_action"). */
	public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlationValue, String eventType) {
		this(message, description, timestamp, correlationValue, (DirectionType) null);
		this.eventType = eventType;
	}

	/** The kind of event given at construction; null for events made with a direction. */
	public String getEventType() {
		return eventType;
	}

	/** The message's "rcvdTimestamp" header field in milliseconds, or now when it has none. */
	public static long getRecvTimestamp(A3Message message) {
		MessageField f = message.getHeader() == null ? null : message.getHeader().getChild("rcvdTimestamp");
		if (f != null && f.getValue() instanceof Date) {
			return ((Date) f.getValue()).getTime();
		}
		return System.currentTimeMillis();
	}

	@Override
	public A3Message getMessage() {
		return message;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getCorrelationValue() {
		return correlationValue;
	}

	@Override
	public DirectionType getDirection() {
		return direction;
	}
}
