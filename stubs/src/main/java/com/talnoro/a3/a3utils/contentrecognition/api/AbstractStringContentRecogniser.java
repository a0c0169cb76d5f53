// Stand-in for the host product's text content recogniser base.
package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** A recogniser that judges a field by its expression text. */
public abstract class AbstractStringContentRecogniser implements IContentRecogniser {

	@Override
	public int getConfidence(MessageFieldNode node) {
		return getConfidence(node.getExpression());
	}

	protected abstract int getConfidence(String contents);
}
