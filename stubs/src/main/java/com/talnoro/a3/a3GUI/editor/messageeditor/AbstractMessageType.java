// Stand-in for the host product's base message type.
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.messagetype.MessageType;

/** A message type whose body uses the schema source of one schema type. */
public abstract class AbstractMessageType implements MessageType {

	/** The current schema when it is of schemaType, otherwise schemaType's own schema source id. */
	protected String getCompatibleSchemaSourceId(String currentSchemaName, String schemaType) {
		return schemaType.equals(currentSchemaName) ? currentSchemaName : schemaType;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
