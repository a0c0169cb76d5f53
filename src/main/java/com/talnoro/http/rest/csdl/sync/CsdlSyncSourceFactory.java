/*
 * Builds a sync source from a synced CSDL definition by saving the resource's state into an XML
 * config and checking that it holds a location type and a URI or file location. If it does, it
 * returns a SyncSource whose parser is a CsdlSyncSourceParser fed from that same config and the
 * resource's tag data store; otherwise it returns null.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;

public class CsdlSyncSourceFactory implements SyncSourceFactory {
	@Override
	public SyncSource createSource(final EditableResource syncSource) {
		SyncedServiceComponentDefinition resource = (SyncedServiceComponentDefinition) syncSource;
		SimpleXMLConfig config = new SimpleXMLConfig();
		resource.saveResourceState(config);

		String type = config.getString("locationtype");
		Config locationURI = config.getChild("locationURI");
		Config location = config.getChild("location");

		if (type != null && (locationURI != null || location != null)) {
			return new SyncSource(syncSource, config) {
				private static final String SYNC_SOURCE_TYPE = "csdl_sync_source";

				@Override
				public String getType() {
					return SYNC_SOURCE_TYPE;
				}

				@Override
				public SyncSourceParser createParser() {
					return new CsdlSyncSourceParser(getID(), getConfiguration(), syncSource.getTagDataStore());
				}
			};
		}

		// Null means no usable location was configured, so no sync source is offered.
		return null;
	}
}
