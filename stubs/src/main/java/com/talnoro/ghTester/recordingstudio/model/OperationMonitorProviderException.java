// Stand-in for the host product's monitor provider exception.
package com.talnoro.ghTester.recordingstudio.model;

public class OperationMonitorProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public OperationMonitorProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
