// Stand-in for the host product's base class of message header reuse transformers.
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.lang.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Makes a recorded message header fit to reuse: a transport type's mandatory transformations
 * always run, then the optional ones the user chose. An entry whose node the header lacks is
 * skipped.
 */
public abstract class AbstractMessageHeaderReuseTransformer {

	private final Collection<TransformationEntry> optionalTransformations;

	protected AbstractMessageHeaderReuseTransformer(Collection<TransformationEntry> optionalTransformations) {
		this.optionalTransformations = optionalTransformations;
	}

	protected abstract Collection<TransformationEntry> getMandatoryTransformations(Provider<Transport> transportProvider);

	/** The transformations a user may choose. */
	public Collection<TransformationEntry> getOptionalTransformations() {
		return optionalTransformations;
	}

	/** Transforms header in place, with the transport it was recorded on. */
	public void transform(MessageFieldNode header, Provider<Transport> transportProvider, Collection<TransformationEntry> chosen) {
		List<TransformationEntry> entries = new ArrayList<>(getMandatoryTransformations(transportProvider));
		entries.addAll(chosen);
		for (TransformationEntry entry : entries) {
			String[] path = Arrays.stream(entry.getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
			MessageFieldNode node = MessageFieldNodes.getNodeAtPath(header, path);
			if (node != null) {
				entry.getTransformation().transform(node);
			}
		}
	}
}
