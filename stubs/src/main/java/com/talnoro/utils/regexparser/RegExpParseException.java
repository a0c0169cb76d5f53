// Stand-in for the host product's regular expression parse failure.
package com.talnoro.utils.regexparser;

/** A regular expression the component cannot read. */
public class RegExpParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegExpParseException(String message) {
		super(message);
	}
}
