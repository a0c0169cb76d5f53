// Stand-in for the host product's Eclipse platform helpers.
package com.talnoro.utils;

import java.net.URL;

/** Finds files shipped inside plug-ins. */
public final class EclipseUtils {

	private EclipseUtils() {
	}

	/** A file of the named plug-in; plug-ins share this class path, so it is looked up there (null if absent). */
	public static URL findURL(String pluginId, String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		return EclipseUtils.class.getClassLoader().getResource(p);
	}
}
