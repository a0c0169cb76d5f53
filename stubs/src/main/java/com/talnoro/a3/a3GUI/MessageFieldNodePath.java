// Stand-in for the host product's message field path display helper.
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Shows where a field sits in its message. */
public final class MessageFieldNodePath {

	private MessageFieldNodePath() {
	}

	/** The names from the top of the tree down to node, each after a '/'. */
	public static String getDisplayPath(MessageFieldNode node) {
		StringBuilder b = new StringBuilder();
		for (MessageFieldNode n = node; n != null; n = n.getParent()) {
			b.insert(0, n.getName() == null ? "" : n.getName()).insert(0, '/');
		}
		return b.toString();
	}
}
