// Stand-in for the host product's tag-aware text pane (the text component inside a tag-aware field).
package com.talnoro.tags.gui.components;

import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A text field that re-runs its validators on every edit and marks itself when one fails. */
public class TagAwareTextPane extends JTextField {
	private final List<AbstractGHTextPaneValidator> m_validators = new ArrayList<>();
	private final Border m_normalBorder = getBorder();
	private String m_validationError;

	public TagAwareTextPane() {
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				runValidators();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				runValidators();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				runValidators();
			}
		});
	}

	public void addValidator(AbstractGHTextPaneValidator validator) {
		m_validators.add(validator);
		runValidators();
	}

	/** The message of the first failing validator, or null when the text is valid. */
	public String getValidationError() {
		return m_validationError;
	}

	public void runValidators() {
		String error = null;
		for (AbstractGHTextPaneValidator v : m_validators) {
			if (!v.validate(getText())) {
				error = v.getValidationText() == null ? "" : v.getValidationText();
				break;
			}
		}
		m_validationError = error;
		setBorder(error == null ? m_normalBorder : BorderFactory.createLineBorder(Color.RED));
		setToolTipText(error);
	}
}
