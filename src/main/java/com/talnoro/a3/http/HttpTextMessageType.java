/*
 * Describes the text HTTP message type: a fixed ID, a localized display name read once when the
 * class loads, and a schema source id compatible with the text schema type.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.http.nls.GHMessages;

public class HttpTextMessageType extends AbstractMessageType {
	
	public static final String DISPLAY_NAME = GHMessages.HttpTextMessageType_text;

	@Override
	public String getDisplayName() {
		return DISPLAY_NAME;
	}

	@Override
	public String getID() {
		return "http.text.message.type"; //$NON-NLS-1$
	}

	public String getSchema(String currentSchemaName) {
		return getCompatibleSchemaSourceId(currentSchemaName, TextSchemaSource.SCHEMA_TYPE.text());
	}
}
