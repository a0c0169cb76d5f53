// Stand-in for the host product's sync utilities.
package com.talnoro.ghTester.synchronisation.model;

/** Ids of synced items. */
public final class SyncUtils {

	private SyncUtils() {
	}

	/**
	 * The same sync source, source path and item type always give the same id, so a re-sync finds
	 * the items it made before.
	 */
	public static String generateUniqueID(String syncSourceID, String sourcePath, String type) {
		return syncSourceID + "/" + type + "/" + sourcePath;
	}
}
