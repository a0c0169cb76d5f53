// Stand-in for the host product's transport editor pane base class.
package com.talnoro.a3.a3core;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

/**
 * One editor pane of a transport: the host shows getComponent(), hands it the transport's Config
 * or the Message to edit, and listens for the message type the pane selects.
 */
public abstract class A3GUIPane implements MapChangeListener {
	/** Property fired with the newly selected MessageType. */
	public static final String MESSAGE_TYPE_PROPERTY = "messageType";

	private final TagSupport m_tagSupport;
	private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);

	protected A3GUIPane(TagSupport ts) {
		m_tagSupport = ts;
	}

	public TagSupport getTagSupport() {
		return m_tagSupport;
	}

	/** The editor the host shows; null when the pane has no editor of its own. */
	public final JComponent getComponent() {
		return getEditorComponent();
	}

	protected JComponent getEditorComponent() {
		return null;
	}

	/** Writes the pane into a Config; panes that edit a Message keep nothing here. */
	public void saveState(Config config) {
	}

	public void restoreState(Config config) {
	}

	/** Writes the pane into the message being edited; panes that edit a Config keep nothing here. */
	public void getMessage(Message message) {
	}

	public void setMessage(Message message) {
	}

	public void setEnabled(boolean enabled) {
		JComponent c = getEditorComponent();
		if (c != null) {
			c.setEnabled(enabled);
		}
	}

	public void setListeners(ListenerFactory factory) {
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
	}

	public String getToolTip() {
		return null;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_support.addPropertyChangeListener(listener);
	}

	protected void fireMessageTypeSelected(MessageType type) {
		m_support.firePropertyChange(MESSAGE_TYPE_PROPERTY, null, type);
	}
}
