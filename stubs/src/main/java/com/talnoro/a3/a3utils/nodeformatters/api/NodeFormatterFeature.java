// Stand-in for the host product's node formatter declaration.
package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.type.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A node formatter: its id, how it is shown, the ids of the node processor, content recogniser,
 * field expander, message type and attachment processor it works with (each may be null), its
 * primary field type and the other types it accepts, and an optional compile-type binder.
 */
public class NodeFormatterFeature {

	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature";

	private final String m_id;
	private final SchemaTypeDescriptor m_descriptor;
	private final String m_nodeProcessorId;
	private final String m_contentRecogniserId;
	private final String m_fieldExpanderId;
	private final String m_messageTypeId;
	private final String m_attachmentProcessorId;
	private final Type m_primaryType;
	private final List<Type> m_additionalTypes;
	private CompileTypeBinder m_binder;

	public NodeFormatterFeature(String id, SchemaTypeDescriptor descriptor, String nodeProcessorId, String contentRecogniserId, String fieldExpanderId,
			String messageTypeId, String attachmentProcessorId, Type primaryType, Type[] additionalTypes) {
		m_id = id;
		m_descriptor = descriptor;
		m_nodeProcessorId = nodeProcessorId;
		m_contentRecogniserId = contentRecogniserId;
		m_fieldExpanderId = fieldExpanderId;
		m_messageTypeId = messageTypeId;
		m_attachmentProcessorId = attachmentProcessorId;
		m_primaryType = primaryType;
		m_additionalTypes = Collections.unmodifiableList(Arrays.asList(additionalTypes));
	}

	/** Attaches the binder and returns this feature. */
	public NodeFormatterFeature binder(CompileTypeBinder binder) {
		m_binder = binder;
		return this;
	}

	public CompileTypeBinder getBinder() {
		return m_binder;
	}

	private boolean supports(Type type) {
		return m_primaryType.equals(type) || m_additionalTypes.contains(type);
	}

	/**
	 * The type a field formatted by this formatter compiles to: the binder's choice when it makes
	 * one this formatter supports, else the field's own type if supported, else the primary type.
	 */
	public Type getCompiledType(MessageFieldNode node) {
		if (m_binder != null) {
			Type bound = m_binder.bind(node);
			if (bound != null && supports(bound)) {
				return bound;
			}
		}
		Type own = node.getType();
		return own != null && supports(own) ? own : m_primaryType;
	}
}
