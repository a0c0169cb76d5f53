/*
 * Migrates stored HTTP transport and consumer configurations to the current layout.
 * migrateTransport picks a start point from the stored version and runs the remaining steps in
 * order, and each step takes the Config the previous step returned. A single MigratedTransports
 * registry is passed to every step and is also used by migrateConsumer. A consumer with an
 * explicit type keeps it; otherwise its type comes from the registry entry for its physical id, so
 * addMigratedTransportType must be called before the consumers that depend on it are migrated.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.a3.a3core.A3ConfigMigrator;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;

import java.util.HashMap;
import java.util.Map;

public class HttpTransportConfigurationMigration implements A3ConfigMigrator {
	/**
	 * Order matters: index 0 upgrades version 1, index 1 version 2 and index 2 version 3, and
	 * migrateTransport starts part-way through by index.
	 */
	private static MigrationStep [] migrationSteps = {
		new Version1to2Migrator(),
		new Version2to3Migrator(),
		new Version3to4Migrator()
	};
	
	private final MigratedTransports m_migratedTransport = new MigratedTransports();

	@Override
	public Config migrateConsumer(String logicalId, final String physicalId, Config a3Root) {
		HttpConsumer hc = new HttpConsumer();
		
		HeaderInterface h = new HTTPHeaderInterface(HeaderType.CONSUMER, null, a3Root);
		
		// An existing type value decides the result, so the registry is consulted only when this
		// is null.
		String oldConsumerType = (String) h.getProperty("consumerType");

		hc.restoreState(a3Root);
		
		if (oldConsumerType != null) {
			hc.setConsumerType(HttpConsumerTypes.valueOf(oldConsumerType));
		} else {
			hc.setConsumerType(getMigratedConsumerType(logicalId, physicalId, a3Root));
		}

		// The restored state is saved into a new Config carrying the original's name, and that new
		// Config is returned.
		Config c = a3Root.createNew(a3Root.getName());
		hc.saveState(c);
		return c;
	}
	
	@Override
	public Config migrateTransport(String physicalId, Config a3Root) {
		// An empty transport has nothing to upgrade.
		if (a3Root.getParameters_size() == 0) {
			// Newly created Transport
			return a3Root;
		}

		int migrationStartIndex = 0;
		String version = a3Root.getString("version");
		if("4".equals(version)) {
			return a3Root;
		} else if("3".equals(version)) {
			migrationStartIndex = 2;
		} else {
			if (a3Root.getParameters_containsKey("type")) {
				migrationStartIndex = 1;
			} else {
				migrationStartIndex = 0;
			}
		}
		
		Config ret = a3Root;
		
		for(int i=migrationStartIndex; i<migrationSteps.length; i++) {
			ret = migrationSteps[i].migrateConfig(physicalId, ret, m_migratedTransport);
		}
		return ret;
	}

	private HttpConsumerTypes getMigratedConsumerType(String logicalId, String physicalId, Config a3Root) {
		return m_migratedTransport.getMigratedConsumerType(logicalId, physicalId, a3Root);
	}

	public void addMigratedTransportType(String transportId, boolean server) {
		m_migratedTransport.addMigratedTransportType(transportId, server);
	}

	static class MigratedTransports {
		private final Map<String, HttpConsumerTypes> m_migratedTransportTypes = new HashMap<String, HttpConsumerTypes>();

		private HttpConsumerTypes getMigratedConsumerType(String logicalId, String physicalId, Config config) {
			HttpConsumerTypes type = null;
			// An unregistered or null physical id falls through to Participate.
			if (physicalId != null && m_migratedTransportTypes.containsKey(physicalId)) {
				type = m_migratedTransportTypes.get(physicalId);
			}
			if (type == null) {
				// default for consumers that don't have an associated transport
				type = HttpConsumerTypes.Participate;
			}
			return type;
		}
		
		public void addMigratedTransportType(String transportId, boolean server) {
			// Server transports map to Participate and clients to Watch, and a repeated id
			// overwrites the earlier entry.
			if (server) {
				m_migratedTransportTypes.put(transportId, HttpConsumerTypes.Participate);
				
			} else {
				m_migratedTransportTypes.put(transportId, HttpConsumerTypes.Watch);
				
			}
		}
	}
}
