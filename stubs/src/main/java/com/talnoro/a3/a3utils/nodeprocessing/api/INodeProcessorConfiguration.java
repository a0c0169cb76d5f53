// Stand-in for the host product's node processor configuration.
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;

/** The settings of one node processor use: its id and named extensions. */
public interface INodeProcessorConfiguration {

	String getID();

	/** The extension with this id, or null. */
	NodeProcessorExtension getExtension(String id);

	void addNodeProcessorExtension(NodeProcessorExtension extension);
}
