// Stand-in for the host product's message editor actions.
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Actions of the message editor on fields. */
public final class MessageEditorActionUtils {

	private MessageEditorActionUtils() {
	}

	/**
	 * Marks node as formatted by the parameter's formatter with its schema; the formatter (a host
	 * one) shows the field through that schema, its content stays as it is.
	 */
	public static void applyFormatterToNode(ApplyFormatterToNodeParameter parameter, MessageFieldNode node) {
		node.setNodeFormatter(parameter.getFormatterId());
		node.setSchemaName(parameter.getSchemaName());
	}
}
