// Stand-in for the host product's message node transformations.
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.Type;

public final class NodeTransformations {

	private NodeTransformations() {
	}

	/** Changes one node of a header. */
	public abstract static class AbstractNodeTransformation {
		public abstract void transform(MessageFieldNode node);
	}

	/** Takes the node out of the header. */
	public static final AbstractNodeTransformation REMOVE_NODE = new AbstractNodeTransformation() {
		@Override
		public void transform(MessageFieldNode node) {
			node.removeFromParent();
		}
	};

	/** Replaces each match of a regular expression in the node's text (expression and text value); type null keeps the node's type. */
	public static class RegexReplace extends AbstractNodeTransformation {
		private final String regex;
		private final String replacement;
		private final Type type;

		public RegexReplace(String regex, String replacement, Type type) {
			this.regex = regex;
			this.replacement = replacement;
			this.type = type;
		}

		@Override
		public void transform(MessageFieldNode node) {
			if (node.getExpression() != null) {
				node.setExpression(node.getExpression().replaceAll(regex, replacement), type);
			}
			if (node.getValue() instanceof String) {
				node.setValue(((String) node.getValue()).replaceAll(regex, replacement), type);
			}
		}
	}
}
