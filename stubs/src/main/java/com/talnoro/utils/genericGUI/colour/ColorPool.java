// Stand-in for the host product's pool of display colours.
package com.talnoro.utils.genericGUI.colour;

import java.awt.Color;

/** Hands out a fixed cycle of distinct colours, one after another. */
public enum ColorPool {
	INSTANCE;

	private static final Color[] COLOURS = { new Color(0x1f77b4), new Color(0xff7f0e), new Color(0x2ca02c), new Color(0xd62728),
			new Color(0x9467bd), new Color(0x8c564b), new Color(0xe377c2), new Color(0x7f7f7f) };

	private int m_next;

	public synchronized Color next() {
		Color colour = COLOURS[m_next];
		m_next = (m_next + 1) % COLOURS.length;
		return colour;
	}
}
