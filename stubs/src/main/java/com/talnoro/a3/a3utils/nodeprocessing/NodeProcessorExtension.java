// Stand-in for the host product's node processor configuration extension.
package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

/** A named block of settings carried by a node processor configuration. */
public class NodeProcessorExtension {

	private final String m_id;
	private Config m_config;

	public NodeProcessorExtension(String id) {
		m_id = id;
		m_config = new SimpleXMLConfig(id);
	}

	public String getID() {
		return m_id;
	}

	/** The settings this extension holds. */
	public Config saveState() {
		return m_config;
	}

	/** Replaces the settings with those of config. */
	public void restoreState(Config config) {
		m_config = config;
	}
}
