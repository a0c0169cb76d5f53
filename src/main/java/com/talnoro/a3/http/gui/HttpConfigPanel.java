package com.talnoro.a3.http.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.http.HttpMessageTypeRegistry;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.tags.TagSupport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Provides a message type selection widget for use with configuration
 * GUIs using Http. Notifies interested listeners when the
 * message type selection changes.
 *
 */
abstract class HttpConfigPanel extends A3GUIPane implements ItemListener {
	/**
	 * One combo shared by every caller of getMessageTypeComboBox; its model is built once per
	 * panel.
	 */
	private final MessageTypeComboBox m_msgTypeCombo = new MessageTypeComboBox(HTTPMessageTypeModel.createModel());
	/**
	 * False while a formatter other than "HTTP_Message" is in use; while false, type-selection
	 * events are suppressed.
	 */
	private boolean m_isShowingTypes = true;

	public HttpConfigPanel(final TagSupport ts) {
		super(ts);
		m_msgTypeCombo.addItemListener(this);

		// Announces the initial selection so listeners start in step with the combo.
		X_fireTypeSelected();
	}

	/**
	 * Returns the (A3) messageTypeID of the MessageType assigned to
	 * this Consumer.
	 * @return the (A3) messageTypeID of the MessageType assigned to
	 * this Consumer.
	 */
	protected final String getSelectedMessageTypeId() {
		// Assumes the combo always has a selection; an empty registry would make this throw.
		return m_msgTypeCombo.getDataModel().getSelected().getID();
	}

	/**
	 * Returns the combo only for the "HTTP_Message" formatter and null for any other. Switching
	 * back to it re-fires the current selection, because changes made while it was hidden were
	 * never announced.
	 */
	public final MessageTypeComboBox getMessageTypeComboBox(final String formatterId) {
		MessageTypeComboBox ret = null;
		if ("HTTP_Message".equals(formatterId)) {
			if (!m_isShowingTypes) {
				m_isShowingTypes = true;
				X_fireTypeSelected();
			}
			ret = m_msgTypeCombo;
		}
		else {
			m_isShowingTypes = false;
		}

		return ret;
	}

	@Override
	public final void itemStateChanged(final ItemEvent e) {
		// Only SELECTED is handled, since one change also raises a DESELECTED event for the old
		// item.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			X_fireTypeSelected();
		}
	}

	/**
	 * Sets the specified MessageTypeID on the MessageTypeComboBox.
	 * @param messageTypeId (A3 ID)
	 */
	protected final void setMessageType(final String messageTypeId) {
		final HttpMessageTypeRegistry registry = HttpMessageTypeRegistry.getInstance();

		final MessageType currentType = m_msgTypeCombo.getSelectedMessageType();
		final MessageType newType = registry.get(messageTypeId);

		// An unknown id or the already-selected type leaves the combo as is, so no item event
		// fires; the else branch fires explicitly so listeners still hear about the restored type.
		// The current selection must be non-null here.
		if (newType != null && !newType.getID().equals(currentType.getID())) {
			m_msgTypeCombo.setSelectedMessageType(newType.getID());
		}
		else {
			X_fireTypeSelected();
		}
	}

	private void X_fireTypeSelected() {
		if (!m_isShowingTypes) {
			return;
		}

		fireMessageTypeSelected(m_msgTypeCombo.getSelectedMessageType());
	}


}
