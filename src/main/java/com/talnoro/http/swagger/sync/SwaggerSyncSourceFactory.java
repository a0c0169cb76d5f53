/*
 * Builds a sync source from a synced service component definition by saving the resource's state
 * into an XML config and checking that it holds a location type and a URI or file location. If it
 * does, it returns an anonymous SyncSource whose parser is a SwaggerSyncSourceParser fed from that
 * same config and the resource's tag data store; otherwise it returns null.
 */
package com.talnoro.http.swagger.sync;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;

public class SwaggerSyncSourceFactory implements SyncSourceFactory {
	@Override
	public SyncSource createSource(final EditableResource syncSource) {
		// The cast expects only SyncedServiceComponentDefinition resources; any other
		// EditableResource throws ClassCastException here.
		SyncedServiceComponentDefinition resource = (SyncedServiceComponentDefinition) syncSource;
		SimpleXMLConfig config = new SimpleXMLConfig();
		// The saved snapshot is both checked below and handed to the SyncSource, so the parser
		// reads the same keys that were checked.
		resource.saveResourceState(config);

		// try to retrieve important configuration
		String type = config.getString("locationtype");
		Config locationURI = config.getChild("locationURI");
		Config location = config.getChild("location");

		if (type != null && (locationURI != null || location != null)) {
			return new SyncSource(syncSource, config) {
				private static final String SYNC_SOURCE_TYPE = "restful_sync_source";

				@Override
				public String getType() {
					return SYNC_SOURCE_TYPE;
				}

				@Override
				public SyncSourceParser createParser() {
					return new SwaggerSyncSourceParser(getID(), getConfiguration(), syncSource.getTagDataStore());
				}
			};
		}

		// Null means no usable location was configured, so no sync source is offered.
		return null;
	}
}
