// Stand-in for the host product's node processor extension.
package com.talnoro.a3.a3utils.nodeprocessing.api;

/**
 * Registers a node processor: its factory, its editor factory, an optional schema-property hook and
 * an optional description.
 */
public class NodeProcessorPlugin {

	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorPlugin";

	private final INodeProcessorFactory m_factory;
	private final INodeProcessorUIFactory m_uiFactory;
	private final INodeProcessorSchemaPropertySupport m_schemaPropertySupport;
	private final String m_description;

	public NodeProcessorPlugin(INodeProcessorFactory factory, INodeProcessorUIFactory uiFactory,
			INodeProcessorSchemaPropertySupport schemaPropertySupport, String description) {
		m_factory = factory;
		m_uiFactory = uiFactory;
		m_schemaPropertySupport = schemaPropertySupport;
		m_description = description;
	}

	public INodeProcessorFactory getFactory() {
		return m_factory;
	}

	public INodeProcessorUIFactory getUIFactory() {
		return m_uiFactory;
	}

	public INodeProcessorSchemaPropertySupport getSchemaPropertySupport() {
		return m_schemaPropertySupport;
	}

	public String getDescription() {
		return m_description;
	}
}
