// Stand-in for the host product's node formatter failure.
package com.talnoro.a3.a3utils.nodeformatters.api;

/** A field's content could not be formatted. */
public class FormatterException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormatterException(String message) {
		super(message);
	}

	public FormatterException(String message, Throwable cause) {
		super(message, cause);
	}
}
