// Stand-in for the host product's message path helpers.
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;

public final class MessageProcessingUtils {

	private MessageProcessingUtils() {
	}

	/**
	 * The node at a path of child names below the given node, e.g. "/httpDetails/httpHeaders";
	 * null if a step is missing.
	 */
	public static MessageFieldNode getNodeFromPath(String path, MessageFieldNode node) {
		MessageFieldNode current = node;
		for (String step : path.split("/")) {
			if (current == null) {
				return null;
			}
			if (!step.isEmpty()) {
				current = MessageFieldNodes.getChildByName(current, step);
			}
		}
		return current;
	}
}
