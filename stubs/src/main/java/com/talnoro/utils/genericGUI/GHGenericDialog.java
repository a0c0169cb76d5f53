// Stand-in for the host product's generic OK/Cancel dialog.
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** A dialog with a content component over OK and Cancel buttons; it remembers how it was closed. */
public class GHGenericDialog extends JDialog {
	/** Option value for a dialog with OK and Cancel buttons. */
	public static final int OK_CANCEL = 0;

	private final JButton m_ok = new JButton("OK");
	private final JButton m_cancel = new JButton("Cancel");
	private boolean m_cancelled = true;

	public GHGenericDialog(Window owner, String title, int options, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_ok);
		buttons.add(m_cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttons, BorderLayout.SOUTH);
		m_ok.addActionListener(e -> {
			m_cancelled = false;
			dispose();
		});
		m_cancel.addActionListener(e -> {
			m_cancelled = true;
			dispose();
		});
		getRootPane().setDefaultButton(m_ok);
	}

	public JButton getOKButton() {
		return m_ok;
	}

	public boolean wasCancelled() {
		return m_cancelled;
	}

	/** An editor reports whether its content has an error; OK is only enabled without one. */
	public void errorStateChange(boolean hasError) {
		m_ok.setEnabled(!hasError);
	}

	public void setContent(JComponent content) {
		getContentPane().add(content, BorderLayout.CENTER);
	}

	/** Builds an OK/Cancel dialog around the content; the caller shows it. */
	public static GHGenericDialog createOKCancelDialog(Component parent, JComponent content, String title, String helpId) {
		GHGenericDialog dialog = new GHGenericDialog(GeneralGUIUtils.getWindowForParent(parent), title, OK_CANCEL, true);
		dialog.setContent(content);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		return dialog;
	}

	/** Shows the content in a modal OK/Cancel dialog; true when closed with OK. */
	public static boolean showAsOKCancelDialog(Component parent, JComponent content, String title, String helpId) {
		GHGenericDialog dialog = createOKCancelDialog(parent, content, title, helpId);
		dialog.setVisible(true);
		return !dialog.wasCancelled();
	}

	public static boolean showAsOKCancelDialog(Component parent, JComponent content, String title, String helpId,
			ScreenProportion width, ScreenProportion height) {
		return showDialog(GeneralGUIUtils.getWindowForParent(parent), new GHGenericDialog(GeneralGUIUtils.getWindowForParent(parent), title, OK_CANCEL, true),
				content, helpId, width, height);
	}

	/** Shows a built dialog with the content, sized as a part of the screen; true when closed with OK. */
	public static boolean showDialog(Window parent, GHGenericDialog dialog, JComponent content, String helpId,
			ScreenProportion width, ScreenProportion height) {
		dialog.setContent(content);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setSize(width.of(screen.width), height.of(screen.height));
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return !dialog.wasCancelled();
	}
}
