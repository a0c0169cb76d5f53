/*
 * Adds a node processor extension named "smime_config" to the configuration when schema properties
 * are processed, and claims interest in every property map.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorSchemaPropertySupport;
import com.talnoro.schema.SchemaProperty;

import java.util.Map;

public class MIMENodeProcessorPropertySupport implements INodeProcessorSchemaPropertySupport {

	@Override
	public void processSchemaProperties(INodeProcessorConfiguration formatterConfig, Map<String, SchemaProperty> properties) {
		// The properties map is not read, so the extension is added whatever the schema contains.
		formatterConfig.addNodeProcessorExtension(new NodeProcessorExtension("smime_config"));
	}

	@Override
	public boolean isInterestedInSchemaProperties(Map<String, SchemaProperty> properties) {
		// Returns true for any map, including an empty one.
		return true;
	}
}
