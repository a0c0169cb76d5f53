// Stand-in for the host product's character-encoding chooser.
package com.talnoro.utils.gui;

import java.nio.charset.Charset;

import javax.swing.JComboBox;

/** A combo box of charset names; only selections that isValid accepts are taken. */
public class EncodingsComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	public EncodingsComboBox() {
		this(Charset.availableCharsets().keySet().toArray(new String[0]));
	}

	public EncodingsComboBox(String[] items) {
		super(items);
	}

	@Override
	public void setSelectedItem(Object anObject) {
		if (isValid(anObject)) {
			super.setSelectedItem(anObject);
		}
	}

	/** A supported charset name. */
	protected boolean isValid(Object selection) {
		if (!(selection instanceof String)) {
			return false;
		}
		try {
			return Charset.isSupported((String) selection);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
