/*
 * Describes the byte array HTTP message type by its fixed ID, its localized display name and its
 * schema.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3core.RawByteArraySchemaSource;
import com.talnoro.http.nls.GHMessages;

public class HttpByteArrayMessageType extends AbstractMessageType {

	public static final String ID = "http.byte.array.message.type"; //$NON-NLS-1$

	@Override
	public String getDisplayName() {
		return GHMessages.HttpByteArrayMessageType_byteArray;
	}

	@Override
	public String getID() {
		return ID;
	}

	/**
	 * Asks the inherited lookup for a schema source id that is compatible with the current schema
	 * name and the raw byte array schema type.
	 */
	public String getSchema(String currentSchemaName) {
		return getCompatibleSchemaSourceId(currentSchemaName, RawByteArraySchemaSource.SCHEMA_TYPE.text());
	}
}
