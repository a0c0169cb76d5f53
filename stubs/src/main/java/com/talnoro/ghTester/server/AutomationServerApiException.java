// Stand-in for the host product's Automation Server API exception.
package com.talnoro.ghTester.server;

public class AutomationServerApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public AutomationServerApiException(String message) {
		super(message);
	}
}
