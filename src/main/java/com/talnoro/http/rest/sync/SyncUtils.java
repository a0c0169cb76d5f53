/*
 * Joins segments with "/", so ["a","b"] gives "a/b" and an empty list gives "".
 */
package com.talnoro.http.rest.sync;

import java.util.List;
import java.util.stream.Collectors;

public class SyncUtils {

	public static String toPath(List<String> sourcePath) {
		return sourcePath.stream().collect(Collectors.joining("/"));
	}
}
