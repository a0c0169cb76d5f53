/*
 * A checked exception for failures starting an HTTP subscriber, optionally with a message and
 * cause.
 */
package com.talnoro.a3.http;

@SuppressWarnings("serial")
public class HttpSubscriberException extends Exception {

	public HttpSubscriberException () {
		super();
	}
	
	public HttpSubscriberException (String msg, Throwable t) {
		super(msg, t);
	}
}
