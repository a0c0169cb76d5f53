/*
 * Holds the six parts of a version-3 HTTP transport configuration: common, client and server
 * settings, default headers, SSL and recording settings. Each part starts as a new instance and
 * can be swapped through its setter. Getters hand out the live objects, so callers such as the
 * migrators fill them in place. restoreState and saveState walk the parts in the same order, and
 * saveState first tags the output as version "3". getProtocol derives the URL scheme from the SSL
 * part.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.a3.http.utils.HttpClientSettings;
import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpDefaultHeaders;
import com.talnoro.a3.http.utils.HttpRecordingSettings;
import com.talnoro.a3.http.utils.HttpServerSettings;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ssl.SSLConfig;

@Deprecated
public class Version3HttpTransportConfiguration implements ConfigSerializable {

    /**
     * Key under which saveState writes the configuration's version number.
     */
    public static final String TRANSPORT_VERSION = "version";

    /**
     * Eager initialization means a getter returns an object unless a setter has replaced it with
     * null.
     */
    private HttpCommonSettings m_commonSettings = new HttpCommonSettings();
    private HttpClientSettings m_clientSettings = new HttpClientSettings();
    private HttpServerSettings m_serverSettings = new HttpServerSettings();
    private HttpDefaultHeaders m_defaultHeaders = new HttpDefaultHeaders();
    private SSLConfig m_sslConfig = new SSLConfig();
    private HttpRecordingSettings m_recordingSettings = new HttpRecordingSettings();

    /**
     * Package-private, so instances are only created within the migration package.
     */
    Version3HttpTransportConfiguration() {
    }

    public HttpCommonSettings getCommonSettings() {
        return m_commonSettings;
    }

    public void setCommonSettings(HttpCommonSettings commonSettings) {
        this.m_commonSettings = commonSettings;
    }

    public HttpClientSettings getClientSettings() {
		return m_clientSettings;
	}

	public void setClientSettings(HttpClientSettings clientSettings) {
		this.m_clientSettings = clientSettings;
	}

	public HttpServerSettings getServerSettings() {
        return m_serverSettings;
    }

    public void setServerSettings(HttpServerSettings serverSettings) {
        this.m_serverSettings = serverSettings;
    }

    public HttpDefaultHeaders getDefaultHeaders() {
        return m_defaultHeaders;
    }

    public void setDefaultHeaders(HttpDefaultHeaders defaultHeaders) {
        this.m_defaultHeaders = defaultHeaders;
    }

    public SSLConfig getSslConfig() {
        return m_sslConfig;
    }

    public void setSslConfig(SSLConfig sslConfig) {
        this.m_sslConfig = sslConfig;
    }

    public HttpRecordingSettings getRecordingSettings() {
        return m_recordingSettings;
    }

    public void setRecordingSettings(HttpRecordingSettings recordingSettings) {
        this.m_recordingSettings = recordingSettings;
    }

    /**
     * return "https" if SSL is set for transport otherwise "http".
     */
    public String getProtocol() {
        String protocol;
        // Reads whichever SSLConfig is current, including one installed by setSslConfig.
        if( getSslConfig().isUseSsl() ) {
            protocol = "https";
        } else {
            protocol = "http";
        }
        return protocol;
    }


    @Override
    public void restoreState(Config context) {
        // With no context, every part restores from a new empty SimpleXMLConfig instead of failing
        // on null.
        if (context == null) {
            context = new SimpleXMLConfig();
        }

        // Every part reads from the same context object rather than from a child of it.
        m_commonSettings.restoreState(context);
        m_clientSettings.restoreState(context);
        m_serverSettings.restoreState(context);
        m_defaultHeaders.restoreState(context);
        m_sslConfig.restoreState(context);
        m_recordingSettings.restoreState(context);
    }

    @Override
    public void saveState(Config context) {
        // The version marker is written before the parts, into the same context they write to.
        context.set(TRANSPORT_VERSION, "3");

        // Same part order as restoreState.
        m_commonSettings.saveState(context);
        m_clientSettings.saveState(context);
        m_serverSettings.saveState(context);
        m_defaultHeaders.saveState(context);
        m_sslConfig.saveState(context);
        m_recordingSettings.saveState(context);
    }

}
