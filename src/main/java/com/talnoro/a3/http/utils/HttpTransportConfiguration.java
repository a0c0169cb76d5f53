/*
 * Gathers the common, client, server, default-header, SSL and recording settings of an HTTP
 * transport, and saves or restores them together against one Config, tagging saved state with
 * version "4". It also builds a resource URL and a Host header value from the common host and
 * port. The scheme is https or http depending on the SSL flag, the host is encoded through
 * IDNUtils, and IPv6 literals are bracketed. Each settings group is created with the object and
 * can be swapped through its setter.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.net.IDNUtils;

import org.apache.commons.lang.StringUtils;

public class HttpTransportConfiguration implements ConfigSerializable{

    /**
     * saveState writes "4" under this key; restoreState here does not read it.
     */
    public static final String TRANSPORT_VERSION = "version";

    private HttpCommonSettings m_commonSettings = new HttpCommonSettings();

    private HttpClientSettings m_clientSettings = new HttpClientSettings();

    private HttpServerSettings m_serverSettings = new HttpServerSettings();

    private HttpDefaultHeaders m_defaultHeaders = new HttpDefaultHeaders();

    private SslSettings m_sslSettings = new SslSettings();

	private HttpRecordingSettings m_recordingSettings = new HttpRecordingSettings();

    /**
     * @return the commonSettings
     */
	public HttpCommonSettings getCommonSettings() {
        return m_commonSettings;
    }

    /**
     * @param commonSettings the commonSettings to set
     */
	public void setCommonSettings(HttpCommonSettings commonSettings) {
        m_commonSettings = commonSettings;
    }

    /**
     * @return the clientSettings
     */
	public HttpClientSettings getClientSettings() {
        return m_clientSettings;
    }

    /**
     * @param clientSettings the clientSettings to set
     */
	public void setClientSettings(HttpClientSettings clientSettings) {
        m_clientSettings = clientSettings;
    }

    public HttpServerSettings getServerSettings(){
        return this.m_serverSettings;
    }

    public void setServerSettings(HttpServerSettings serverSettings){
        m_serverSettings = serverSettings;
    }

    public HttpDefaultHeaders getDefaultHeaders(){
        return this.m_defaultHeaders;
    }

    public void setDefaultHeaders(HttpDefaultHeaders defaultHeaders){
        m_defaultHeaders = defaultHeaders;
    }

    /**
     * returns the ssl settings
     *
     * @return the ssl settings
     */
    public SslSettings getSslSettings(){
        return this.m_sslSettings;
    }

    /**
     * sets the ssl settings
     *
     * @param sslSettings the ssl settings to set
     */
    public void setSslSettings(SslSettings sslSettings){
        m_sslSettings = sslSettings;
    }
    public HttpRecordingSettings getRecordingSettings(){
    	return m_recordingSettings;
    }


    public void setRecordingSettings(HttpRecordingSettings recordingSettings) {
        this.m_recordingSettings = recordingSettings;
    }

    /**
     * Depends only on the SSL flag; the scheme returned here also picks the fallback port in
     * getCommonSettingsPortOrDefault.
     */
    public String getProtocol() {
        String protocol;
        if(getSslSettings().isUseSsl()){
            protocol = "https";
        }else{
            protocol = "http";
        }
        return protocol;
    }
    @Override
    public void restoreState(Config config) {
        // A null config is replaced with an empty SimpleXMLConfig, so each group reads from an
        // empty config instead of from null.
        if(config == null){
            config = new SimpleXMLConfig();
        }
        this.m_commonSettings.restoreState(config);
        this.m_clientSettings.restoreState(config);
        this.m_serverSettings.restoreState(config);
        this.m_defaultHeaders.restoreState(config);
        this.m_sslSettings.restoreState(config);

        m_recordingSettings.restoreState(config);
    }

    @Override
    public void saveState(Config config) {
        // Every group writes into this same config, so their keys share one namespace next to the
        // version key.
        config.set(TRANSPORT_VERSION, "4");
        this.m_commonSettings.saveState(config);
        this.m_clientSettings.saveState(config);
        this.m_serverSettings.saveState(config);
        this.m_defaultHeaders.saveState(config);
        this.m_sslSettings.saveState(config);
        m_recordingSettings.saveState(config);
     }

    /**
     * To use an IPv6 URI it must be surrounded by square brackets.
     * eg, Instead of host "ffff::ffff" it must be "[ffff::ffff]"
     * @param host An IPV6 host address
     * @return The host wrapped in [] if it had not been originally
     */
    private static String wrapForURI(final String host) {
        // Only missing brackets are added: "::1" becomes "[::1]", while "[::1]" is returned
        // unchanged.
        final StringBuilder sb = new StringBuilder();
        // prepend '['
        if (!host.startsWith("["))
            sb.append("[");
        // append host
        sb.append(host);
        // add closing ']'
        if (!host.endsWith("]"))
            sb.append("]");
        return sb.toString();
    }

    private static String wrapIfIPv6(final String host) {
        return (host.contains(":")) ? wrapForURI(host) : host;
    }

    public String createResourceURL(final String resource) {
        final HttpCommonSettings settings = getCommonSettings();
        final StringBuilder url = new StringBuilder();
        // Encoding runs before the IPv6 check, so the colon test is applied to the encoded host.
        url.append(getProtocol()).append("://").append(wrapIfIPv6(IDNUtils.encodeHost(settings.getHost())));
        final String port = getCommonSettings().getPort();
        // A blank or non-numeric port is left out of the URL; parsing also normalizes it, e.g.
        // "0080" is appended as 80.
        if (StringUtils.isNotBlank(port)) {
            try {
                final int p = Integer.parseInt(port);
                url.append(':').append(p);
            } catch (final NumberFormatException e) {
                // Do nothing
            }
        }
        // The path and query come from the common settings' handling of the resource; only scheme,
        // host and port are assembled here.
        url.append(settings.getURLParts(resource).getPathQuery());
        return url.toString();
    }

    public String createHostHeaderVal() {
        final HttpCommonSettings settings = getCommonSettings();
        final StringBuilder host = new StringBuilder();
        // Uses the same host rules as createResourceURL but adds no scheme or path, e.g. host
        // "::1" with port "8080" gives "[::1]:8080".
        host.append(wrapIfIPv6(IDNUtils.encodeHost(settings.getHost())));
        final String port = getCommonSettings().getPort();
        if (StringUtils.isNotBlank(port)) {
            try {
                final int p = Integer.parseInt(port);
                host.append(':').append(p);
            } catch (final NumberFormatException e) {
                // Do nothing
            }
        }
        return host.toString();
    }

    /**
     * A blank or unparsable port falls back to the scheme's default, e.g. port "abc" with SSL on
     * gives 443.
     */
    public int getCommonSettingsPortOrDefault() {
        try {
            final String port = getCommonSettings().getPort();
            if (StringUtils.isNotBlank(port)) {
                return Integer.parseInt(port);
            }
        } catch (final NumberFormatException e) {
            // Do nothing
        }
        return getDefaultPortForProtocol(getProtocol());
    }

    public static int getDefaultPortForProtocol(final String protocol) {
        // Null or "http" in any letter case gives 80; every other value, including "https" or an
        // unknown scheme, gives 443.
        return (("http".equalsIgnoreCase(protocol) || protocol == null) ? 80 : 443);
    }

}
