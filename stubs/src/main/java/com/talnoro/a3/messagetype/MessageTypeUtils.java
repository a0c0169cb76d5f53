// Stand-in for the host product's message type helpers.
package com.talnoro.a3.messagetype;

import java.util.Collection;

/** Finds message types. */
public final class MessageTypeUtils {

	private MessageTypeUtils() {
	}

	/** The first of types whose messages use the schema schemaId, or null (also for null types). */
	public static MessageType getMessageType(Collection<MessageType> types, String schemaId) {
		if (types != null) {
			for (MessageType type : types) {
				if (schemaId != null && schemaId.equals(type.getSchema(null))) {
					return type;
				}
			}
		}
		return null;
	}
}
