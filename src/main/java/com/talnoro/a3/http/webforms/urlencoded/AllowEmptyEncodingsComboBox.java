/*
 * An editable encodings combo box that also accepts an empty string as a valid selection and
 * leaves every other value to the parent's check.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.utils.gui.EncodingsComboBox;

class AllowEmptyEncodingsComboBox extends EncodingsComboBox {

    public AllowEmptyEncodingsComboBox() {
		super();
		setEditable(true);
	}

	public AllowEmptyEncodingsComboBox(String[] items) {
		super(items);
		setEditable(true);
	}

	@Override
	protected boolean isValid(Object selection) {
		String value = (String) selection;
		if ("".equals(value)) {
			return true;
		}
		return super.isValid(selection);
	}

}
