// Stand-in for the host product's text pane validator.
package com.talnoro.swing.ui;

/** Checks a text pane's text; on failure it keeps the message to show. */
public abstract class AbstractGHTextPaneValidator {
	private String m_validationText;

	protected abstract boolean validateText(String text);

	/** Runs the check; true when the text is valid. */
	public boolean validate(String text) {
		m_validationText = null;
		return validateText(text);
	}

	public void setValidationText(String text) {
		m_validationText = text;
	}

	public String getValidationText() {
		return m_validationText;
	}
}
