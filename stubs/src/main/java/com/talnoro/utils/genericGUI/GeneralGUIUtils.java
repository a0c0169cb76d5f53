// Stand-in for the host product's general Swing helpers.
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Small Swing helpers used by the editors. */
public final class GeneralGUIUtils {
	private static final Logger LOG = Logger.getLogger(GeneralGUIUtils.class.getName());

	private GeneralGUIUtils() {
	}

	/** The window holding the component, or null when it is not in one. */
	public static Window getWindowForParent(Component component) {
		if (component == null) {
			return null;
		}
		return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
	}

	/** Runs the task on the event dispatch thread and waits for it. */
	public static void executeInDispatchThreadAndWait(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	/**
	 * Asks a yes/no question; returns JOptionPane.YES_OPTION or NO_OPTION. Without a display
	 * nobody can confirm, so the answer is NO_OPTION (and the question is logged).
	 */
	public static int showConfirm(String message, String title, Component parent) {
		if (GraphicsEnvironment.isHeadless()) {
			LOG.log(Level.INFO, title + ": " + message);
			return JOptionPane.NO_OPTION;
		}
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
	}

	/** Shows an error message; without a display the message is logged. */
	public static void showError(String message, Component parent) {
		if (GraphicsEnvironment.isHeadless()) {
			LOG.log(Level.WARNING, message);
			return;
		}
		JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static void centreOnScreen(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
	}

	/** The icon at a class path location, or null when there is none. */
	public static Icon getIcon(String path) {
		URL url = GeneralGUIUtils.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	/** The icon at a location inside the given plug-in (all plug-ins share the class path here). */
	public static ImageIcon getIcon(String pluginId, String path) {
		return (ImageIcon) getIcon(path);
	}

	/** A colour as text: "#rrggbb". */
	public static String getStringFromColor(java.awt.Color colour) {
		return String.format("#%02x%02x%02x", colour.getRed(), colour.getGreen(), colour.getBlue());
	}

	/** The small empty border that pads a titled panel's content. */
	public static javax.swing.border.Border emptyBorder() {
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}
}
