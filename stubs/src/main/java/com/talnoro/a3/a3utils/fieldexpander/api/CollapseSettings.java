// Stand-in for the host product's settings of one field collapse.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** The message header a collapse may write to, and whether values (not expressions) are read. */
public class CollapseSettings {

	private final MessageFieldNode m_header;
	private final boolean m_getValue;

	public CollapseSettings(MessageFieldNode header, boolean getValue) {
		m_header = header;
		m_getValue = getValue;
	}

	public MessageFieldNode getHeader() {
		return m_header;
	}

	public boolean isGetValue() {
		return m_getValue;
	}
}
