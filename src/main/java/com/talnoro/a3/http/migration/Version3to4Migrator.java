/*
 * Moves a version-3 transport config to the current HttpTransportConfiguration. It restores the
 * version-3 parts, converts the old SSLConfig with SslConfigMigrator, and hands the other five
 * parts over as the same objects. The result is saved into a new Config created by the input.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslConfigMigrator;
import com.talnoro.ssl.SslSettings;

class Version3to4Migrator implements MigrationStep {

	@Override
	public Config migrateConfig(String physicalId, Config config,
			HttpTransportConfigurationMigration.MigratedTransports migratedTransport) {
		Version3HttpTransportConfiguration v3htc = new Version3HttpTransportConfiguration();
		v3htc.restoreState(config);
		final HttpTransportConfiguration htc = new HttpTransportConfiguration();
		
		// SSL is the only part whose type changes between the two versions.
		final SslSettings sslSettings = SslConfigMigrator.migrate(v3htc.getSslConfig());
		htc.setSslSettings(sslSettings );
		htc.setClientSettings(v3htc.getClientSettings());
		htc.setCommonSettings(v3htc.getCommonSettings());
		htc.setDefaultHeaders(v3htc.getDefaultHeaders());
		htc.setRecordingSettings(v3htc.getRecordingSettings());
		htc.setServerSettings(v3htc.getServerSettings());
		
		Config migrated = config.createNew();
		htc.saveState(migrated);
		return migrated;
	}

	/*package*/ static final String TYPE="type";

}
