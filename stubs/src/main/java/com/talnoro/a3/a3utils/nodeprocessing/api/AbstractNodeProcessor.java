// Stand-in for the host product's node processor base.
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;

/** Base of node processors: subclasses rewrite the contents in both directions. */
public abstract class AbstractNodeProcessor implements INodeProcessor {

	@Override
	public abstract String compileNodeContents(String contents, MessageFieldNode node, NodeProcessorSession session, Collection<String> errors);

	@Override
	public abstract String decompileNodeContents(String contents, NodeDecompileContext context, MessageFieldNode expected, Collection<String> errors, TagDataStore tagDataStore);
}
