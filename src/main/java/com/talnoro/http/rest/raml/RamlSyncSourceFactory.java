/*
 * Builds a sync source for a RAML service component by saving the resource's state into an XML
 * config. That config must hold a location type plus a locationURI or location child, or no source
 * is made. The anonymous SyncSource keeps the config and creates a RestSyncSourceParser wired to
 * RamlParserAdapterFactory.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.http.rest.sync.RestSyncSourceParser;

public class RamlSyncSourceFactory implements SyncSourceFactory {

	/**
	 * Create a sync source adapter for the given RAML.
	 *
	 * If the synced service raml no longer has a location set
	 * then a null sync source will be returned.
	 */
	@Override
	public SyncSource createSource(final EditableResource syncSource) {
		// Any other EditableResource type throws ClassCastException here.
		SyncedServiceComponentDefinition resource = (SyncedServiceComponentDefinition) syncSource;
		SimpleXMLConfig serviceComponentConfig = new SimpleXMLConfig();
		resource.saveResourceState(serviceComponentConfig);

		String locationType = serviceComponentConfig.getString("locationtype");
		Config locationURIConfig = serviceComponentConfig.getChild("locationURI");
		Config locationConfig = serviceComponentConfig.getChild("location");

		// The location type alone is not enough; at least one of the two location children must
		// also exist.
		if (locationType == null || (locationURIConfig == null && locationConfig == null)) {
			return null;
		}

		return new SyncSource(syncSource, serviceComponentConfig) {

			private static final String SYNC_SOURCE_TYPE = "raml_sync_source";

			@Override
			public String getType() {
				return SYNC_SOURCE_TYPE;
			}

			@Override
			public SyncSourceParser createParser() {
				// Each call builds a new parser that reads the tag store from the original
				// resource.
				return new RestSyncSourceParser(
						getID(),
						getConfiguration(),
						syncSource.getTagDataStore(),
						new RamlParserAdapterFactory());
			}
		};
	}
}
