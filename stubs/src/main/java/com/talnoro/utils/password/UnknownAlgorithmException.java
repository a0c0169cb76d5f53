// Stand-in for the host product's exception for an encrypted password of an unknown algorithm.
package com.talnoro.utils.password;

public class UnknownAlgorithmException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownAlgorithmException(String message) {
		super(message);
	}
}
