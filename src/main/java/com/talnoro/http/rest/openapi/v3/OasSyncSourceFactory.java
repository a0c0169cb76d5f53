package com.talnoro.http.rest.openapi.v3;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.http.rest.sync.RestSyncSourceParser;

/**
 * Turns an OpenAPI editable resource into a SyncSource. It saves the resource's state into a new
 * XML config and checks that the config names a location type plus a location or location URI. If
 * so, it returns an anonymous SyncSource of type "openapi_sync_source" whose parser is a
 * RestSyncSourceParser driven by OasParserAdapterFactory; otherwise it returns null.
 */
public class OasSyncSourceFactory implements SyncSourceFactory {

    @Override
    public SyncSource createSource(final EditableResource syncSource) {
        // Any EditableResource that is not a SyncedServiceComponentDefinition makes this cast
        // throw ClassCastException.
        final SyncedServiceComponentDefinition resource = (SyncedServiceComponentDefinition) syncSource;
        final SimpleXMLConfig config = new SimpleXMLConfig();
        resource.saveResourceState(config);
        final String type = config.getString("locationtype");
        final Config locationURI = config.getChild("locationURI");
        final Config location = config.getChild("location");
        // Either location child suffices; e.g. a config with locationtype and only locationURI
        // passes, while one without locationtype yields null.
        if (type != null && (locationURI != null || location != null)) {
            return new SyncSource(syncSource, config) {

                private static final String SYNC_SOURCE_TYPE = "openapi_sync_source";

                @Override
                public String getType() {
                    return SYNC_SOURCE_TYPE;
                }

                @Override
                public SyncSourceParser createParser() {
                    // Each call builds a new parser from this source's id and configuration and
                    // from the resource's tag store.
                    return new RestSyncSourceParser(getID(), getConfiguration(), syncSource.getTagDataStore(), new OasParserAdapterFactory());
                }
            };
        }
        return null;
    }

}
