// Stand-in for the host product's message tree helpers.
package com.talnoro.a3.a3utils;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.talnoro.type.NativeTypes;

public final class MessageFieldNodes {

	/** A node's name. */
	public static final Function<MessageFieldNode, String> GET_NAME = node -> node == null ? null : node.getName();

	private MessageFieldNodes() {
	}

	/** The node reached from node through children of the given names in turn, or null. */
	public static MessageFieldNode getNodeAtPath(MessageFieldNode node, String... path) {
		MessageFieldNode current = node;
		for (String name : path) {
			if (current == null) {
				return null;
			}
			current = getChild(current, name);
		}
		return current;
	}

	/** The same as getNodeAtPath. */
	public static MessageFieldNode getChildByName(MessageFieldNode node, String... path) {
		return getNodeAtPath(node, path);
	}

	private static MessageFieldNode getChild(MessageFieldNode node, String name) {
		for (MessageFieldNode child : node.getChildren()) {
			if (name != null && name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Walks down from node: at each step, to the first child the next predicate accepts. Null when
	 * a step finds none (also for a null node).
	 */
	@SafeVarargs
	public static MessageFieldNode getChildByPredicate(MessageFieldNode node, Predicate<? super MessageFieldNode>... predicates) {
		MessageFieldNode current = node;
		for (Predicate<? super MessageFieldNode> predicate : predicates) {
			if (current == null) {
				return null;
			}
			MessageFieldNode found = null;
			for (MessageFieldNode child : current.getChildren()) {
				if (predicate.apply(child)) {
					found = child;
					break;
				}
			}
			current = found;
		}
		return current;
	}

	/** Adds a new message-typed child called name to parent and returns it. */
	public static MessageFieldNode createMessageNode(MessageFieldNode parent, String name) {
		MessageFieldNode node = parent.createNewNode();
		node.setName(name);
		node.setExpression("", NativeTypes.MESSAGE.getInstance());
		parent.addChild(node);
		return node;
	}

	/** The node's expression exactly as held. */
	public static String getPreciseExpression(MessageFieldNode node) {
		return node.getExpression();
	}

	/** The top of the tree node is in. */
	public static MessageFieldNode getRoot(MessageFieldNode node) {
		MessageFieldNode current = node;
		while (current.getParent() != null) {
			current = current.getParent();
		}
		return current;
	}

	/** Removes node's children, expression and value. */
	public static void clear(MessageFieldNode node) {
		node.removeAllChildren();
		node.setExpression(null, null);
		node.setValue(null, null);
	}
}
