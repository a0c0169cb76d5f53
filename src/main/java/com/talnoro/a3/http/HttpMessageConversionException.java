/*
 * A checked exception for failures converting between an A3Message and an HTTP body, carrying a
 * message and its cause.
 */
package com.talnoro.a3.http;

import com.talnoro.utils.throwable.GHException;

/* default */ class HttpMessageConversionException extends GHException {

	private static final long serialVersionUID = 3290170301571858954L;

	HttpMessageConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
