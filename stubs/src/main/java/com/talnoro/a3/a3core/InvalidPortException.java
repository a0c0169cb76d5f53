// Stand-in for the host product's invalid port exception.
package com.talnoro.a3.a3core;

public class InvalidPortException extends Exception {

	private final String portString;

	public InvalidPortException(String portString, String message) {
		super(message);
		this.portString = portString;
	}

	public String getPortString() {
		return portString;
	}
}
