// Stand-in for the host product's exception for a subscriber that fails to start or stop.
package com.talnoro.utils.throwable;

public class SubscriberException extends Exception {

	private static final long serialVersionUID = 1L;

	public SubscriberException(String message) {
		super(message);
	}

	public SubscriberException(String message, Throwable cause) {
		super(message, cause);
	}

	public SubscriberException(Throwable cause) {
		super(cause);
	}
}
