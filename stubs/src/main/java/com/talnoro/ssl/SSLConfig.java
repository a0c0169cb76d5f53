// Stand-in for the host product's older (version 3) SSL configuration.
package com.talnoro.ssl;

import com.talnoro.config.Config;

/** SSL on or off as the "httpProtocol" key says, with one key store and one trust store id. */
public class SSLConfig {

	private boolean useSsl;
	private String keyStoreId;
	private String trustStoreId;

	public boolean isUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public String getKeyStoreId() {
		return keyStoreId;
	}

	public String getTrustStoreId() {
		return trustStoreId;
	}

	public void restoreState(Config config) {
		useSsl = "https".equals(config.getString("httpProtocol", "http"));
		keyStoreId = config.getString("sslKeyStore", null);
		trustStoreId = config.getString("sslTrustStore", null);
	}

	public void saveState(Config config) {
		config.set("httpProtocol", useSsl ? "https" : "http");
		if (keyStoreId != null) {
			config.set("sslKeyStore", keyStoreId);
		}
		if (trustStoreId != null) {
			config.set("sslTrustStore", trustStoreId);
		}
	}
}
