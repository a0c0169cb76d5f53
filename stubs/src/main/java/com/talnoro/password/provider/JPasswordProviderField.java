// Stand-in for the host product's password field (edits a password configuration).
package com.talnoro.password.provider;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentListener;

/** A masked field; its text is the password configuration the settings store. */
public class JPasswordProviderField extends JPanel {
	private final JPasswordField m_field = new JPasswordField();

	public JPasswordProviderField() {
		super(new BorderLayout());
		add(m_field, BorderLayout.CENTER);
	}

	public String getPasswordConfig() {
		return new String(m_field.getPassword());
	}

	public void setPasswordConfig(String passwordConfig) {
		m_field.setText(passwordConfig);
	}

	public void addDocumentListener(DocumentListener listener) {
		m_field.getDocument().addDocumentListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_field.setEnabled(enabled);
	}
}
