// Stand-in for the host product's panel titled by a button (check box over a content pane).
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A bordered panel whose title is a button; the caller fills the content pane. */
public class ButtonTitledPanel extends JPanel {
	private final AbstractButton m_button;
	private final JPanel m_content = new JPanel();

	public ButtonTitledPanel(AbstractButton button) {
		super(new BorderLayout());
		m_button = button;
		setBorder(BorderFactory.createEtchedBorder());
		add(button, BorderLayout.NORTH);
		add(m_content, BorderLayout.CENTER);
	}

	public AbstractButton getButton() {
		return m_button;
	}

	public JComponent getContentPane() {
		return m_content;
	}
}
