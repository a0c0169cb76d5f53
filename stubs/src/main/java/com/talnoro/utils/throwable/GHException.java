// Stand-in for the host product's general checked exception.
package com.talnoro.utils.throwable;

public class GHException extends Exception {

	private static final long serialVersionUID = 1L;

	public GHException(String message) {
		super(message);
	}

	public GHException(String message, Throwable cause) {
		super(message, cause);
	}

	public GHException(Throwable cause) {
		super(cause);
	}
}
