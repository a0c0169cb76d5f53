// Stand-in for the host product's resource viewer (the editor the host opens for a resource).
package com.talnoro.ghTester.gui.resourceviewer;

/** The editor of one resource. */
public interface ResourceViewer<T> {
	T getResource();

	boolean isDirty();

	void doSave();
}
