// Stand-in for the host product's node processor.
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;

/** Rewrites a formatted field's compiled contents on send and on receipt; errors go into the collection. */
public interface INodeProcessor {

	String compileNodeContents(String contents, MessageFieldNode node, NodeProcessorSession session, Collection<String> errors);

	String decompileNodeContents(String contents, NodeDecompileContext context, MessageFieldNode expected, Collection<String> errors, TagDataStore tagDataStore);
}
