// Stand-in for the host product's screen proportion (dialog size as a part of the screen).
package com.talnoro.utils.genericGUI;

/** A part of the screen size a dialog takes. */
public enum ScreenProportion {
	HALF(0.5),
	QUARTER(0.25);

	private final double m_fraction;

	ScreenProportion(double fraction) {
		m_fraction = fraction;
	}

	public int of(int screenLength) {
		return (int) (screenLength * m_fraction);
	}
}
