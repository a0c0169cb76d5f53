// Stand-in for the host product's hook that derives node processor settings from schema properties.
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.schema.SchemaProperty;

import java.util.Map;

/** Adjusts a node processor configuration from the properties of the schema root in use. */
public interface INodeProcessorSchemaPropertySupport {

	void processSchemaProperties(INodeProcessorConfiguration configuration, Map<String, SchemaProperty> properties);

	boolean isInterestedInSchemaProperties(Map<String, SchemaProperty> properties);
}
