// Stand-in for the host product's SSL settings editor.
package com.talnoro.ssl.gui;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.EditorLauncher;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Edits SslSettings: the "Use SSL" switch; the identity and trust store choices of the value it
 * was given are kept as they are.
 */
public class SslPanel {
	private final JPanel m_editor = new JPanel(new BorderLayout());
	private final JCheckBox m_useSsl = new JCheckBox("Use SSL");
	private SslSettings m_value = new SslSettings();
	private AuthenticationManager m_authenticationManager;
	private EditorLauncher m_editorLauncher;

	public SslPanel() {
		m_editor.add(m_useSsl, BorderLayout.NORTH);
	}

	public JComponent getEditor() {
		return m_editor;
	}

	public SslSettings getValue() {
		m_value.setUseSsl(m_useSsl.isSelected());
		return m_value;
	}

	public void setValue(SslSettings value) {
		m_value = value == null ? new SslSettings() : value;
		m_useSsl.setSelected(m_value.isUseSsl());
	}

	/** The identity stores offered come from this manager. */
	public void setAuthenticationManager(AuthenticationManager manager) {
		m_authenticationManager = manager;
	}

	public AuthenticationManager getAuthenticationManager() {
		return m_authenticationManager;
	}

	/** Used to open a chosen store's editor. */
	public void setEditorLauncher(EditorLauncher launcher) {
		m_editorLauncher = launcher;
	}

	public EditorLauncher getEditorLauncher() {
		return m_editorLauncher;
	}
}
