// Stand-in for the host product's project file path utilities.
package com.talnoro.a3.a3utils.files;

/** File paths inside a project are written relative to the project root tag. */
public final class TaggedFilePathUtils {

	public static final String PROJECT_ROOT_TAG = "%%PROJECT/ROOT_DIRECTORY%%";

	private TaggedFilePathUtils() {
	}

	public static boolean isTaggedProjectRelativePath(String path) {
		return path != null && path.startsWith(PROJECT_ROOT_TAG);
	}

	/** The path as the project stores it, with '/' separators. */
	public static String asProjectPath(String path) {
		return path == null ? null : path.replace('\\', '/');
	}
}
