// Stand-in for the host product's application model exception.
package com.talnoro.ghTester.applicationmodel;

public class ApplicationModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationModelException(String message) {
		super(message);
	}
}
