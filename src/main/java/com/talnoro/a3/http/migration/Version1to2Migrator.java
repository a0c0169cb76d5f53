/*
 * Converts a version 1 HTTP transport Config into a version 2 one. It reads the old values through
 * Version1HttpSettings, chooses a server or client shape, copies the matching fields into version
 * 2 settings and saves them into a new Config. The result carries a server or client marker under
 * Version2to3Migrator.TYPE.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;

class Version1to2Migrator implements MigrationStep {
	private static final String SERVER = "server";
	private static final String CLIENT = "client";

	@Override
	public Config migrateConfig(String transportId, Config config, HttpTransportConfigurationMigration.MigratedTransports migratedTransport) {
		Version1HttpSettings oldSettings = new Version1HttpSettings(config);

		String type;
		// A non-empty host makes the transport a client; a null or empty host makes it a server.
		if(oldSettings.getHost() != null && !oldSettings.getHost().equals("")) {
			type = CLIENT;
		} else {
			type = SERVER;
		}
		
		if (type.equals(SERVER)) {
			Version2HttpServerSettings v2ServerSettings = new Version2HttpServerSettings();

			v2ServerSettings.setPort(oldSettings.getPort());
			v2ServerSettings.setRootResourcePath(oldSettings.getRootResourcePath());
			v2ServerSettings.setClientSocketTimeout("" + oldSettings.getSocketTimeout());
			v2ServerSettings.setTimeoutResponseCode(oldSettings.getTimeoutResponseCode());

			String protocol = oldSettings.getProtocol();
			// SSL is set only for a non-null protocol and only for exactly "https". Other values
			// such as "http" leave it false.
			if (protocol != null) {
				if(protocol.equals("https")) {
					v2ServerSettings.setUseSSL(true);
				} else {
					v2ServerSettings.setUseSSL(false);
				}
			}

			Config sc = config.createNew();
			v2ServerSettings.saveState(sc);
			// Server output gets no headers child; only the client branch below writes one.
			sc.set(Version2to3Migrator.TYPE, SERVER);

			return sc;
		}
		Version2HttpClientSettings v2ClientSettings = new Version2HttpClientSettings();

		v2ClientSettings.setPort("" + oldSettings.getPort());
		v2ClientSettings.setRootResourcePath(oldSettings.getRootResourcePath());
		v2ClientSettings.setHostName(oldSettings.getHost());
		v2ClientSettings.setVirtualHostName(oldSettings.getVirtualHostName());
		v2ClientSettings.setProxyHostName(oldSettings.getHttpProxyHost());
		// An unset version 1 proxy port arrives here as an empty string, which the version 2
		// isUseProxy also reads as no proxy.
		v2ClientSettings.setProxyPort(oldSettings.getHttpProxyPort());
		v2ClientSettings.setProxyUsername(oldSettings.getHttpProxyUsername());
		v2ClientSettings.setProxyPassword(oldSettings.getHttpProxyPassword());
		v2ClientSettings.setNTLMDomain(oldSettings.getHttpNTLMDomain());

		// No authentication option used in V1 Settings, so no option to migrate
		// it.

		String protocol = oldSettings.getProtocol();
		if (protocol != null) {
			if (protocol.equals("https")) {
				v2ClientSettings.setUseSSL(true);
			} else {
				v2ClientSettings.setUseSSL(false);
			}
		}
		
		Config cc = config.createNew();
		v2ClientSettings.saveState(cc);
		cc.set(Version2to3Migrator.TYPE, CLIENT);
		// The client's headers go to the "messageProperties" child, where version 3 reads its default headers.
		Config headers = cc.createNew("messageProperties");
		MessageProperty.serialiseMessageProperties(headers, oldSettings.getHttpHeaders());
		cc.addChild(headers);

		return cc;
	}
}
