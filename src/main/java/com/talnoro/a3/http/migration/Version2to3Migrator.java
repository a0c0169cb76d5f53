/*
 * Converts a version-2 HTTP transport config into the version-3 layout. It reads the old settings,
 * copies them field by field into a fresh Version3HttpTransportConfiguration, and serializes that
 * into a new Config. The old "type" value picks one of two branches: server settings, or client
 * settings with proxy and default headers. In both cases SSL and recording settings are then
 * restored directly from the old config. The caller's MigratedTransports is told which kind each
 * physical ID was before any settings are read.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpRecordingSettings;
import com.talnoro.a3.http.utils.HttpServerSettings;
import com.talnoro.a3.http.utils.proxyextension.DefaultHttpProxySettings;
import com.talnoro.config.Config;
import com.talnoro.ssl.SSLConfig;

class Version2to3Migrator implements MigrationStep {

    @Override
    public Config migrateConfig(String physicalId, Config config,
            HttpTransportConfigurationMigration.MigratedTransports migratedTransport) {
        // A missing type counts as client, and any value other than "server" also takes the client
        // branch.
        String type = config.getString(TYPE, CLIENT);
        // Records the transport's kind against its physical ID, passing true only for a server.
        migratedTransport.addMigratedTransportType(physicalId, type.equals(SERVER));


        Version3HttpTransportConfiguration v3htc = new Version3HttpTransportConfiguration();

        if (type.equals(SERVER)) {
            Version2HttpServerSettings ss = new Version2HttpServerSettings(config);

            HttpCommonSettings commonSettings = v3htc.getCommonSettings();
            // Server transports get an empty host; only the client branch carries a host name
            // over.
            commonSettings.setHost("");
            commonSettings.setPort(ss.getPort());
            commonSettings.setRootResourcePath(ss.getRootResourcePath());

            HttpServerSettings serverSettings = v3htc.getServerSettings();
            serverSettings.setClientSocketTimeout(ss.getClientSocketTimeout());
            serverSettings.addAuthenticationConfigurations(ss.getROAuthenticationConfigurations());

            serverSettings.setTimeoutResponseCode(ss.getTimeoutResponseCode());
            serverSettings.setTimeoutResponsePhrase(ss.getTimeoutResponsePhrase());
        } else {
            Version2HttpClientSettings cs = new Version2HttpClientSettings(config);

            HttpCommonSettings commonSettings = v3htc.getCommonSettings();
            commonSettings.setHost(cs.getHostName());
            commonSettings.setPort(cs.getPort());
            commonSettings.setRootResourcePath(cs.getRootResourcePath());

            HttpClientSettings clientSettings = v3htc.getClientSettings();
            clientSettings.setVirtualHostName(cs.getVirtualHostName());

            // The separate version-2 proxy fields are gathered into one proxy definition object.
            DefaultHttpProxySettings proxySettings = new DefaultHttpProxySettings();
            proxySettings.setHostName(cs.getProxyHostName());
            proxySettings.setPort(cs.getProxyPort());
            proxySettings.setUsername(cs.getProxyUsername());
            proxySettings.setPassword(cs.getProxyPassword());
            proxySettings.setNtlmDomain(cs.getNTLMDomain());
            clientSettings.setProxyDefinition(proxySettings);

            clientSettings.setCredentialsType(cs.getCredentialsType());
            clientSettings.setUsernameCredentials(cs.getUsernameCredentials());
            clientSettings.setPasswordCredentials(cs.getPasswordCredentials());
            clientSettings.setDomainCredentials(cs.getDomainCredentials());

            // Version-2 message properties, read from the "messageProperties" child, become the
            // version-3 default headers.
            MessageProperty[] messageProperties = MessageProperty.getMessageProperties(config.getChild("messageProperties"));
            v3htc.getDefaultHeaders().setHeaders(messageProperties);
        }

        // These read from the old config itself, so they are migrated the same way for server and
        // client transports.
        SSLConfig ssl = new SSLConfig();
        ssl.restoreState(config);
        v3htc.setSslConfig(ssl);

        HttpRecordingSettings rec = new HttpRecordingSettings();
        rec.restoreState(config);
        v3htc.setRecordingSettings(rec);

        // The result goes into a new Config created by the old one rather than being written back
        // into the input.
        Config hc = config.createNew();
        v3htc.saveState(hc);

        return hc;
    }



    // version2 settings
    /*package*/ static final String TYPE="type";
    private static final String SERVER = "server";
    private static final String CLIENT = "client";
}
