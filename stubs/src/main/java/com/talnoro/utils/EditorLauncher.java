// Stand-in for the host product's editor launcher (opens a project resource in its editor).
package com.talnoro.utils;

/** Opens the editor of a resource, by resource id. */
public interface EditorLauncher {
	void openEditor(String resourceId);
}
