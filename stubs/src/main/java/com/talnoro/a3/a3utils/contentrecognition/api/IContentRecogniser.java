// Stand-in for the host product's content recogniser.
package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Scores how likely a field's content is in one format: 0 (not) up to 10 (certain). */
public interface IContentRecogniser {

	String getID();

	int getConfidence(MessageFieldNode node);
}
