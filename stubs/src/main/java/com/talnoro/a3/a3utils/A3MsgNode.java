// Stand-in for the host product's message node (a message field sent over a transport).
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.MessageField;

/** A message field together with the type and id of the transport it goes through. */
public class A3MsgNode implements Envelope<MessageFieldNode> {

	private final MessageField field;
	private final String transportType;
	private final String transportID;

	private A3MsgNode(MessageField field, String transportType, String transportID) {
		this.field = field;
		this.transportType = transportType;
		this.transportID = transportID;
	}

	private MessageFieldNode header;
	private MessageFieldNode body;

	/** A message given as its header and body trees. */
	public A3MsgNode(MessageFieldNode header, MessageFieldNode body) {
		this(null, null, null);
		this.header = header;
		this.body = body;
	}

	private String formatter;

	/** A recorded message: its header and body trees, the transport it came through and its formatter. */
	public A3MsgNode(MessageFieldNode header, MessageFieldNode body, String transportID, String formatter) {
		this(null, null, transportID);
		this.header = header;
		this.body = body;
		this.formatter = formatter;
	}

	/** The id of the formatter the message was read with; null when not known. */
	public String getFormatter() {
		return formatter;
	}

	@Override
	public MessageFieldNode getHeader() {
		return header;
	}

	@Override
	public MessageFieldNode getBody() {
		return body;
	}

	public static A3MsgNode withHeader(MessageField field, String transportType, String transportID) {
		return new A3MsgNode(field, transportType, transportID);
	}

	public MessageField getField() {
		return field;
	}

	public String getTransportType() {
		return transportType;
	}

	public String getTransportID() {
		return transportID;
	}
}
