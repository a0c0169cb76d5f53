// Stand-in for the host product's SSL settings of a transport.
package com.talnoro.ssl;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;

/** Whether SSL is used and the ids of the identity stores for each side. */
public class SslSettings implements ConfigSerializable {

	static final String CHILD = "sslSettings";

	private boolean useSsl;
	private String clientIdentityStoreId;
	private String clientTrustStoreId;
	private String serverIdentityStoreId;
	private String serverTrustStoreId;

	public boolean isUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public String getClientIdentityStoreId() {
		return clientIdentityStoreId;
	}

	public void setClientIdentityStoreId(String id) {
		clientIdentityStoreId = id;
	}

	public String getClientTrustStoreId() {
		return clientTrustStoreId;
	}

	public void setClientTrustStoreId(String id) {
		clientTrustStoreId = id;
	}

	public String getServerIdentityStoreId() {
		return serverIdentityStoreId;
	}

	public void setServerIdentityStoreId(String id) {
		serverIdentityStoreId = id;
	}

	public String getServerTrustStoreId() {
		return serverTrustStoreId;
	}

	public void setServerTrustStoreId(String id) {
		serverTrustStoreId = id;
	}

	/** Reads the "sslSettings" child of config; no child means SSL off. */
	@Override
	public void restoreState(Config config) {
		Config c = config == null ? null : config.getChild(CHILD);
		useSsl = c != null && c.getBoolean("useSsl", false);
		clientIdentityStoreId = c == null ? null : c.getString("clientIdentityStore", null);
		clientTrustStoreId = c == null ? null : c.getString("clientTrustStore", null);
		serverIdentityStoreId = c == null ? null : c.getString("serverIdentityStore", null);
		serverTrustStoreId = c == null ? null : c.getString("serverTrustStore", null);
	}

	@Override
	public void saveState(Config config) {
		Config c = config.createNew(CHILD);
		c.set("useSsl", useSsl);
		setIfNotNull(c, "clientIdentityStore", clientIdentityStoreId);
		setIfNotNull(c, "clientTrustStore", clientTrustStoreId);
		setIfNotNull(c, "serverIdentityStore", serverIdentityStoreId);
		setIfNotNull(c, "serverTrustStore", serverTrustStoreId);
		config.addChild(c);
	}

	private static void setIfNotNull(Config c, String key, String value) {
		if (value != null) {
			c.set(key, value);
		}
	}
}
