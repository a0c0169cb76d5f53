// Stand-in for the host product's edit notifier (reports any user edit inside a component tree).
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** Hooks every text field, button, combo and table below a component to one OnEditHandler. */
public class EditNotifier {

	/** Told when the user edits something. */
	public interface OnEditHandler {
		void onEdit();
	}

	private final OnEditHandler m_handler;

	private EditNotifier(OnEditHandler handler) {
		m_handler = handler;
	}

	public static EditNotifier create(OnEditHandler handler, JComponent component) {
		EditNotifier notifier = new EditNotifier(handler);
		notifier.X_attach(component);
		return notifier;
	}

	private void X_attach(Component c) {
		if (c instanceof JTextComponent) {
			((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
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
			});
		} else if (c instanceof AbstractButton) {
			((AbstractButton) c).addItemListener(e -> m_handler.onEdit());
		} else if (c instanceof JComboBox) {
			((JComboBox<?>) c).addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					m_handler.onEdit();
				}
			});
		} else if (c instanceof JTable) {
			((JTable) c).getModel().addTableModelListener(e -> m_handler.onEdit());
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				X_attach(child);
			}
		}
	}
}
