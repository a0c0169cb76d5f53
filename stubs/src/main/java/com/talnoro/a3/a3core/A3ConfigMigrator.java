// Stand-in for the host product's configuration migrator.
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/** Brings stored transport and consumer configurations up to the current version. */
public interface A3ConfigMigrator {

	Config migrateTransport(String physicalId, Config config);

	Config migrateConsumer(String logicalId, String physicalId, Config config);
}
