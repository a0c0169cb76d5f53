// Stand-in for the host product's editor listener factory (every listener marks the editor edited).
package com.talnoro.a3.a3core;

import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;

/** Builds listeners that all report to one edit handler. */
public class ListenerFactory {
	private final EditNotifier.OnEditHandler m_handler;

	public ListenerFactory(EditNotifier.OnEditHandler handler) {
		m_handler = handler;
	}

	public DocumentListener createDocumentListener() {
		return new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				m_handler.onEdit();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				m_handler.onEdit();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				m_handler.onEdit();
			}
		};
	}

	public ItemListener createItemListener() {
		return e -> m_handler.onEdit();
	}

	public TableModelListener createTableModelListener() {
		return e -> m_handler.onEdit();
	}

	public ActionListener createActionListener() {
		return e -> m_handler.onEdit();
	}

	public EditNotifier.OnEditHandler createOnEditHandler() {
		return m_handler;
	}

	public EditNotifier createEditNotifier(JComponent component) {
		return EditNotifier.create(m_handler, component);
	}
}
