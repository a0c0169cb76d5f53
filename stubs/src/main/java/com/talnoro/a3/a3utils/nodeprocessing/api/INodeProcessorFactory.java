// Stand-in for the host product's node processor factory.
package com.talnoro.a3.a3utils.nodeprocessing.api;

/** Builds a node processor's configuration and the processor for a configuration. */
public interface INodeProcessorFactory {

	String getID();

	INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration configuration);

	INodeProcessorConfiguration createNodeProcessorConfiguration();
}
