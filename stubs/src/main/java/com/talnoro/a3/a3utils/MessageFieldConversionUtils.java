// Stand-in for the host product's conversions between message fields and message tree nodes.
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;

public final class MessageFieldConversionUtils {

	private MessageFieldConversionUtils() {
	}

	/** The field a node tree stands for: a message of its children, or its value (else its expression). */
	public static MessageField createMessageField(MessageFieldNode node) {
		if (node.isMessage() || node.getChildCount() > 0) {
			Message message = new DefaultMessage();
			for (MessageFieldNode child : node.getChildren()) {
				message.add(createMessageField(child));
			}
			return new MessageField(node.getName(), message, NativeTypes.MESSAGE.getType());
		}
		Object value = node.getValue() != null ? node.getValue() : node.getExpression();
		return new MessageField(node.getName(), value, node.getType().getType());
	}

	/** The node tree of a field: one child per field of a message value, else the value and its text. */
	public static MessageFieldNode createMessageFieldNode(MessageField field) {
		MessageFieldNode node = new MessageFieldNode(field.getName());
		Object value = field.getValue();
		if (value instanceof Message) {
			node.setType(NativeTypes.MESSAGE.getInstance());
			for (MessageField child : (Message) value) {
				node.addChild(createMessageFieldNode(child));
			}
		} else {
			NativeTypes type = NativeTypes.forType(field.getType());
			node.setValue(value, type == null ? null : type.getInstance());
			node.setExpression(value == null ? null : String.valueOf(value), null);
		}
		return node;
	}
}
