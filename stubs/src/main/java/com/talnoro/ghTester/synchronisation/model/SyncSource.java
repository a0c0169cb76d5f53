// Stand-in for the host product's sync source.
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;

/** A resource that can be synchronised, with the configuration its parser reads. */
public abstract class SyncSource {

	private final EditableResource resource;
	private final Config configuration;

	public SyncSource(EditableResource resource, Config configuration) {
		this.resource = resource;
		this.configuration = configuration;
	}

	/** The id of the synced resource. */
	public String getID() {
		return resource.getID();
	}

	public Config getConfiguration() {
		return configuration;
	}

	public abstract String getType();

	public abstract SyncSourceParser createParser();
}
