/*
 * Factory registered under the ID "rest_nodeprocessor". It returns a new RESTNodeProcessor on each
 * call and ignores the configuration passed in. It creates configurations keyed by that same ID
 * and supplies no includer.
 */
package com.talnoro.a3.http.rest;

import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorConfiguration;

public class RESTNodeProcessorFactory implements INodeProcessorFactory {
	@Override
	public String getID() {
		return "rest_nodeprocessor";
	}

	@Override
	public INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration nodeProcessorConfiguration) {
		return new RESTNodeProcessor();
	}

	@Override
	public IXSIInclusion createIncluder() {
		return null;
	}

	@Override
	public INodeProcessorConfiguration createNodeProcessorConfiguration() {
		// Building the configuration from getID() keeps every configuration it creates matched to
		// this factory's ID.
		return new NodeProcessorConfiguration(getID());
	}

}
