// Stand-in for the host product's exception for an encrypted password that cannot be decrypted.
package com.talnoro.utils.password;

public class InvalidPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidPasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
