/*
 * One upgrade step: it maps a transport's Config to the Config for the next version.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.config.Config;

interface MigrationStep {
	Config migrateConfig(String transportId, Config config, HttpTransportConfigurationMigration.MigratedTransports migratedTransport);
}
