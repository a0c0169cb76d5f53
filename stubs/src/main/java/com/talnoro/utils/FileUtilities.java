// Stand-in for the host product's file utilities.
package com.talnoro.utils;

/** File names. */
public final class FileUtilities {

	private FileUtilities() {
	}

	/** The text after the last '.' of the last path segment, or "" when it has none. */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
