// Stand-in for the host product's sync extension (a resource type the host can synchronise).
package com.talnoro.ghTester.synchronisation.extensions;

import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;

/** Joins a resource type to the factory of its sync sources. */
public class SyncExtension {

	private final String resourceType;
	private final SyncSourceFactory factory;

	public SyncExtension(String resourceType, SyncSourceFactory factory) {
		this.resourceType = resourceType;
		this.factory = factory;
	}

	public String getResourceType() {
		return resourceType;
	}

	public SyncSourceFactory getSyncSourceFactory() {
		return factory;
	}
}
