// Stand-in for the host product's SSL configuration migrator.
package com.talnoro.ssl;

public final class SslConfigMigrator {

	private SslConfigMigrator() {
	}

	/** The older single key store serves both sides, as does the trust store. */
	public static SslSettings migrate(SSLConfig old) {
		SslSettings settings = new SslSettings();
		settings.setUseSsl(old.isUseSsl());
		settings.setClientIdentityStoreId(old.getKeyStoreId());
		settings.setServerIdentityStoreId(old.getKeyStoreId());
		settings.setClientTrustStoreId(old.getTrustStoreId());
		settings.setServerTrustStoreId(old.getTrustStoreId());
		return settings;
	}
}
