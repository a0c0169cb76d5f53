// Stand-in for the host product's message type combo box.
package com.talnoro.a3.messagetype;

import javax.swing.JComboBox;

/** Chooses one message type of its model; types are matched by id. */
public class MessageTypeComboBox extends JComboBox<MessageType> {
	private final MessageTypeModel m_model;

	public MessageTypeComboBox(MessageTypeModel model) {
		super(model);
		m_model = model;
	}

	public MessageTypeModel getDataModel() {
		return m_model;
	}

	public MessageType getSelectedMessageType() {
		return m_model.getSelected();
	}

	/** Selects the type with that id; an unknown id leaves the selection as it is. */
	public void setSelectedMessageType(String id) {
		for (MessageType type : m_model.getData()) {
			if (type.getID().equals(id)) {
				setSelectedItem(type);
				return;
			}
		}
	}
}
