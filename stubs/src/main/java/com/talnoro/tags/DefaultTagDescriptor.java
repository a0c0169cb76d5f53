// Stand-in for the host product's tag descriptor.
package com.talnoro.tags;

/** A tag descriptor holding its display name, description, priority and read-only flag. */
public class DefaultTagDescriptor implements TagDescriptor {

	private final String m_displayName;
	private final String m_description;
	private final int m_priority;
	private final boolean m_readOnly;

	public DefaultTagDescriptor(String displayName, String description, int priority, boolean readOnly) {
		m_displayName = displayName;
		m_description = description;
		m_priority = priority;
		m_readOnly = readOnly;
	}

	@Override
	public String getDisplayName() {
		return m_displayName;
	}

	@Override
	public String getDescription() {
		return m_description;
	}

	@Override
	public int getPriority() {
		return m_priority;
	}

	@Override
	public boolean isReadOnly() {
		return m_readOnly;
	}
}
