// Stand-in for the host product's Swing component factory.
package com.talnoro.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/** Builds the product's standard borders. */
public final class SwingFactory {
	private SwingFactory() {
	}

	public static Border createTitledBorder(String title) {
		return createTitledBorder(title, false);
	}

	/** A titled border; with padding, an empty inner margin is added. */
	public static Border createTitledBorder(String title, boolean padded) {
		Border titled = BorderFactory.createTitledBorder(title);
		return padded ? BorderFactory.createCompoundBorder(titled, BorderFactory.createEmptyBorder(5, 5, 5, 5)) : titled;
	}
}
