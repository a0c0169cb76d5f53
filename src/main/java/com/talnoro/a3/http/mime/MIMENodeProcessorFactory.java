/*
 * Creates MIME node processors. Each configuration it makes carries the "smime_config" extension
 * (added by MIMENodeProcessorPropertySupport), which holds the S/MIME settings.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorConfiguration;

import java.util.Collections;

/**
 * Ties processor creation to MIMEConstants.NODE_PROCESSOR_ID; each new configuration is created
 * under the same ID that getID returns.
 */
public class MIMENodeProcessorFactory implements INodeProcessorFactory {

	@Override
	public String getID() {
		return MIMEConstants.NODE_PROCESSOR_ID;
	}

	@Override
	public INodeProcessor createNodeFormatterInstance(INodeProcessorConfiguration nodeProcessorConfiguration) {
		// The processor is given the configuration exactly as passed in.
		return new MIMENodeProcessor(nodeProcessorConfiguration);
	}

	@Override
	public INodeProcessorConfiguration createNodeProcessorConfiguration() {
		INodeProcessorConfiguration configuration = new NodeProcessorConfiguration(getID());
		// Runs the property support with no schema properties; this is the step that adds the
		// smime_config extension to the new configuration.
		new MIMENodeProcessorPropertySupport().processSchemaProperties(configuration, Collections.emptyMap());
		return configuration;
	}
}
