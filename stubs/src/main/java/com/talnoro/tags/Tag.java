// Stand-in for the host product's tag.
package com.talnoro.tags;

/** A named tag of one type, as offered in tag pickers. */
public class Tag {

	private final TagType m_type;
	private final String m_name;
	private final TagDescriptor m_descriptor;

	public Tag(TagType type, String name, TagDescriptor descriptor) {
		m_type = type;
		m_name = name;
		m_descriptor = descriptor;
	}

	public TagType getType() {
		return m_type;
	}

	public String getName() {
		return m_name;
	}

	public TagDescriptor getDescriptor() {
		return m_descriptor;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
