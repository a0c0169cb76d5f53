// Stand-in for the host product's settings of one field expansion.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * What an expansion works with: the message header (for transports that keep part of the payload
 * there), whether values are set as well as expressions, the field-building settings, and field
 * values kept from an earlier expansion.
 */
public class ExpandSettings {

	private final MessageFieldNode m_header;
	private final boolean m_setValue;
	private final MessageFieldNodeSettings m_nodeSettings;
	private final Map<String, Object> m_existingSchemaData = new HashMap<>();
	private boolean m_overrideExistingSchemaData;

	public ExpandSettings(MessageFieldNode header, boolean setValue, MessageFieldNodeSettings nodeSettings) {
		m_header = header;
		m_setValue = setValue;
		m_nodeSettings = nodeSettings;
	}

	public MessageFieldNode getHeader() {
		return m_header;
	}

	public boolean isSetValue() {
		return m_setValue;
	}

	private final ContextInfo m_contextInfo = new ContextInfo();

	public ContextInfo getContextInfo() {
		return m_contextInfo;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_nodeSettings;
	}

	public boolean isOverrideExistingSchemaData() {
		return m_overrideExistingSchemaData;
	}

	/** Field name to expression. */
	public Map<String, Object> getExistingSchemaData() {
		return m_existingSchemaData;
	}

	public void setOverrideExistingSchemaData(boolean override) {
		m_overrideExistingSchemaData = override;
	}
}
