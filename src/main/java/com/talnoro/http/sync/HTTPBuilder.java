/*
 * Registers an HTTP transport for one host and port with a sync run. It builds a physical
 * transport resource and a logical infrastructure component, records both and a binding between
 * them in the shared SyncResults, and returns the logical ID. Both IDs come from the sync source
 * ID plus a "host/port" path, so a repeat call for the same pair returns the existing logical ID
 * without adding anything.
 */
package com.talnoro.http.sync;

import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;

public class HTTPBuilder {

	private final String syncSourceID;
	private final SyncResults results;
	private final SyncSourceParserContext parserContext;

	public HTTPBuilder(String syncSourceID, SyncResults results, SyncSourceParserContext parserContext) {
		this.syncSourceID = syncSourceID;
		this.results = results;
		this.parserContext = parserContext;
	}

	public String createHTTPTransport(String hostname, int port) {
		// The display name uses a colon, e.g. "example.com:8080", while the ID path below uses a
		// slash, "example.com/8080"; a null host becomes "null" in both.
		String name = new StringBuilder(String.valueOf(hostname)).append(":").append(port).toString();

		String resourcePath = new StringBuilder(String.valueOf(hostname)).append("/").append(port).toString();

		String[] resourceSteps = new String[] { hostname, String.valueOf(port) };

		String physicalId = SyncUtils.generateUniqueID(syncSourceID, resourcePath, "http_transport");
		String logicalId = SyncUtils.generateUniqueID(syncSourceID, resourcePath, "infrastructure_component_resource");

		// Only the logical ID is looked up, and a hit returns early, so repeat calls add no
		// duplicate items or bindings.
		SyncSourceItem finder = results.getSyncTargetItem(logicalId);
		if (finder != null) {
			return logicalId;
		}

		// Host and port, the port as text, are saved into an XML config here and restored into the
		// physical transport below.
		Config transportConfig = new SimpleXMLConfig();
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost(hostname);
		htc.getCommonSettings().setPort(String.valueOf(port));
		htc.saveState(transportConfig);

		TransportDefinition physical = (TransportDefinition) parserContext.createResource("http_transport");
		physical.setID(physicalId);
		physical.restoreTransportState(transportConfig);
		SyncSourceItem physicalSyncItem = new SyncSourceItem(name, physicalId, syncSourceID, resourceSteps, physical.getDisplayDescription());
		physicalSyncItem.setTargetType("http_transport");
		physicalSyncItem.setDisplayName(physical.getDisplayDescription());
		physicalSyncItem.setDisplayType("http_transport");
		results.addPhysicalItem(physicalSyncItem, physical);

		InfrastructureComponentDefinition logical = (InfrastructureComponentDefinition) parserContext.createResource("infrastructure_component_resource");
		logical.setID(logicalId);
		logical.setPhysicalInfrastructureType("http_transport");
		SyncSourceItem syncItem = new SyncSourceItem(name, logicalId, syncSourceID, resourceSteps, name);
		syncItem.setTargetType("infrastructure_component_resource");
		syncItem.setDisplayName(name);
		syncItem.setDisplayType("http_transport");
		results.addLogicalItem(null, syncItem, logical);

		// Links the logical ID to the physical ID created above, after both items are added.
		results.addBinding(logicalId, physicalId);
		return logicalId;
	}

}
