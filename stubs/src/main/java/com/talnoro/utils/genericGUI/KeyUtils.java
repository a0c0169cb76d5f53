// Stand-in for the host product's keyboard helpers.
package com.talnoro.utils.genericGUI;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

/** Keyboard helpers. */
public final class KeyUtils {
	private KeyUtils() {
	}

	/** The menu shortcut modifier of this platform (Ctrl, or Cmd on a Mac). */
	public static int getPortableControlMask() {
		if (GraphicsEnvironment.isHeadless()) {
			return InputEvent.CTRL_DOWN_MASK;
		}
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
	}
}
