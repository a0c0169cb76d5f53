// Stand-in for the host product's message type (how a message body is typed).
package com.talnoro.a3.messagetype;

/** A message body type, known by its id. */
public interface MessageType {
	String getID();

	String getDisplayName();

	/** The id of the schema a message of this type uses, given the one it uses now (may be null). */
	String getSchema(String currentSchemaName);
}
