// Stand-in for the host product's settings for building message fields from a schema.
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;

/**
 * Lets the caller steer how fields are built from a schema: how many occurrences of a field to
 * create (-1 means the schema's default) and which expression a new field gets (null means the
 * schema's default value).
 */
public class MessageFieldNodeSettings {

	/** No overrides: every field gets the schema's defaults. */
	public static final MessageFieldNodeSettings NONE = new MessageFieldNodeSettings();

	public int getOverridingOccurences(MessageFieldNode parent, AssocDef def) {
		return -1;
	}

	public Object getOverridingExpression(MessageFieldNode node) {
		return null;
	}

	/** Whether optional fields are built by default. */
	public boolean isIncludeOptionalFields() {
		return true;
	}
}
