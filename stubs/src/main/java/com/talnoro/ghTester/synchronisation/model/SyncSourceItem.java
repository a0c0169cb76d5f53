// Stand-in for the host product's sync item (one project item a sync makes or updates).
package com.talnoro.ghTester.synchronisation.model;

import java.util.Arrays;
import java.util.List;

/** Identity of one synced item: its id, the sync source, the path in the source and compare info. */
public class SyncSourceItem {

	private final String name;
	private final String itemID;
	private final String syncSourceID;
	private final List<String> sourcePath;
	private final String compareInfo;
	private String targetType;
	private String displayType;
	private String displayName;

	public SyncSourceItem(String name, String itemID, String syncSourceID, String[] sourcePath, String compareInfo) {
		this.name = name;
		this.itemID = itemID;
		this.syncSourceID = syncSourceID;
		this.sourcePath = Arrays.asList(sourcePath);
		this.compareInfo = compareInfo;
	}

	public String getName() {
		return name;
	}

	public String getItemID() {
		return itemID;
	}

	public String getSyncSourceID() {
		return syncSourceID;
	}

	public List<String> getSourcePath() {
		return sourcePath;
	}

	public String getCompareInfo() {
		return compareInfo;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
