/*
 * Helpers for sync item IDs and model-tree lookups.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.http.rest.sync.model.RestApiModelNode;

public class RestApiSyncUtils {

	private RestApiSyncUtils() { }

	public static String generateId(String syncSourceId, String uniqueKey, String syncItemType) {
		return com.talnoro.ghTester.synchronisation.model.SyncUtils.generateUniqueID(syncSourceId, uniqueKey, syncItemType);
	}

	/**
	 * The search starts at the parent, so the node itself never matches. It returns the nearest
	 * ancestor that is an instance of type, or null once it passes the root. The cast to T is
	 * unchecked.
	 */
	public static <T extends RestApiModelNode> T fetchNodeOfType(RestApiModelNode node, Class<? extends RestApiModelNode> type) {
		RestApiModelNode current = node.getParent();

		while (current != null) {
			if (type.isAssignableFrom(current.getClass())) {
				return (T) current;
			}
			current = current.getParent();
		}

		return null;
	}

}
