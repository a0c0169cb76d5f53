// Stand-in for the host product's wrong-encoding failure.
package com.talnoro.a3.bytes;

/** Text was not valid in the named encoding. */
public class IncorrectEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncorrectEncodingException(String encoding) {
		super(encoding);
	}
}
