// Stand-in for the host product's tag factory.
package com.talnoro.tags;

/** Makes tags of the given type and descriptor. */
public class DefaultTagFactory implements TagFactory {

	private final TagType m_type;
	private final TagDescriptor m_descriptor;

	public DefaultTagFactory(TagType type, TagDescriptor descriptor) {
		m_type = type;
		m_descriptor = descriptor;
	}

	@Override
	public Tag createTag(String name) {
		return new Tag(m_type, name, m_descriptor);
	}
}
