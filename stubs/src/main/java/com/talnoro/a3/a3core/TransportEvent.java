// Stand-in for the host product's transport event.
package com.talnoro.a3.a3core;

import java.util.EventObject;

/** Either a received message or a text with a level (0 information, 1 warning, 2 error). */
public class TransportEvent extends EventObject {

	private final A3Message message;
	private final String text;
	private final int level;
	private final String transportId;

	public TransportEvent(Object source, A3Message message, String transportId) {
		super(source);
		this.message = message;
		this.text = null;
		this.level = 0;
		this.transportId = transportId;
	}

	public TransportEvent(Object source, String text, int level, String transportId) {
		super(source);
		this.message = null;
		this.text = text;
		this.level = level;
		this.transportId = transportId;
	}

	public A3Message getMessage() {
		return message;
	}

	public String getText() {
		return text;
	}

	public int getLevel() {
		return level;
	}

	public String getTransportId() {
		return transportId;
	}
}
