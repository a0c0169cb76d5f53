// Stand-in for the host product's sync source factory.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.EditableResource;

/** Makes the sync source for a resource, or null when the resource cannot be synchronised. */
public interface SyncSourceFactory {

	SyncSource createSource(EditableResource resource);
}
