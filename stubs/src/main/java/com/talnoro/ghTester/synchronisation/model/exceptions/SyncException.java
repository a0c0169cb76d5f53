// Stand-in for the host product's sync failure.
package com.talnoro.ghTester.synchronisation.model.exceptions;

/** A sync of the given source failed as a whole. */
public class SyncException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String syncSourceID;

	public SyncException(String syncSourceID, String message) {
		super(message);
		this.syncSourceID = syncSourceID;
	}

	public SyncException(String syncSourceID, Throwable cause) {
		super(cause);
		this.syncSourceID = syncSourceID;
	}

	public String getSyncSourceID() {
		return syncSourceID;
	}
}
