// Stand-in for the host product's message type selection model.
package com.talnoro.a3.messagetype;

import java.util.Collection;

import javax.swing.ComboBoxModel;

/** The message types to choose from and the chosen one. */
public interface MessageTypeModel extends ComboBoxModel<MessageType> {

	Collection<MessageType> getData();

	MessageType getSelected();

	void setSelected(MessageType type);
}
