// Stand-in for the host product's node processor configuration.
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the extensions added to it, by id (a later one with the same id replaces the earlier). */
public class NodeProcessorConfiguration implements INodeProcessorConfiguration {

	private final String m_id;
	private final Map<String, NodeProcessorExtension> m_extensions = new LinkedHashMap<>();

	public NodeProcessorConfiguration(String id) {
		m_id = id;
	}

	@Override
	public String getID() {
		return m_id;
	}

	@Override
	public NodeProcessorExtension getExtension(String id) {
		return m_extensions.get(id);
	}

	@Override
	public void addNodeProcessorExtension(NodeProcessorExtension extension) {
		m_extensions.put(extension.getID(), extension);
	}
}
