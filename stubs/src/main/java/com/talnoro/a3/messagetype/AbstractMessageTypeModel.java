// Stand-in for the host product's base message type model.
package com.talnoro.a3.messagetype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/** A list of message types; the first one added starts selected. */
public abstract class AbstractMessageTypeModel extends DefaultComboBoxModel<MessageType> implements MessageTypeModel {
	private final List<MessageType> m_types = new ArrayList<>();

	protected void addMessageType(MessageType type) {
		m_types.add(type);
		addElement(type);
	}

	@Override
	public Collection<MessageType> getData() {
		return new ArrayList<>(m_types);
	}

	@Override
	public MessageType getSelected() {
		return (MessageType) getSelectedItem();
	}

	@Override
	public void setSelected(MessageType type) {
		setSelectedItem(type);
	}
}
