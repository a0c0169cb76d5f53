// Stand-in for the host product's attachment helpers.
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;

import java.nio.charset.StandardCharsets;

/** Reads and writes the content of attachment fields (byte fields hold hex). */
public final class AttachmentUtils {

	private AttachmentUtils() {
	}

	/** The form a byte field keeps its hex in; here the hex itself, without white space. */
	public static String getOpaqueValue(String hex) {
		return hex == null ? null : hex.replaceAll("\\s", "");
	}

	/** The bytes of a byte field: its byte value, else its value or expression read as hex. */
	public static byte[] getBytesValue(boolean getValue, MessageFieldNode node) {
		if (getValue && node.getValue() instanceof byte[]) {
			return (byte[]) node.getValue();
		}
		String hex = node.getExpression(getValue);
		return hex == null ? null : GeneralUtils.convertHexStringToBytes(getOpaqueValue(hex));
	}

	/** node, or the nearest field above it, that has the given type and is not expanded; or null. */
	public static MessageFieldNode getHierarchyOfType(MessageFieldNode node, Type type) {
		for (MessageFieldNode current = node; current != null; current = current.getParent()) {
			if (current.getType() == type && !current.isExpanded() && current.getChildCount() == 0) {
				return current;
			}
		}
		return null;
	}

	/** Puts the attachment (text, or bytes as hex) into node as its expression. */
	public static void attach(MessageFieldNode node, Object attachment) {
		boolean bytes = node.getType() == NativeTypes.BYTE_ARRAY.getInstance();
		String text;
		if (attachment instanceof byte[]) {
			text = bytes ? GeneralUtils.toHex((byte[]) attachment) : new String((byte[]) attachment, StandardCharsets.UTF_8);
		} else {
			text = attachment == null ? "" : attachment.toString();
			if (bytes) {
				text = GeneralUtils.toHex(text);
			}
		}
		node.setExpression(text, node.getType());
	}

	/** Copies from's expression and value into to, which keeps its name and type. */
	public static void copyTo(MessageFieldNode from, MessageFieldNode to) {
		to.setExpression(from.getExpression(), to.getType());
		to.setValue(from.getValue(), to.getType());
	}
}
