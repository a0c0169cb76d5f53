/*
 * Reads version 1 HTTP transport keys once, in the constructor, and exposes them through getters
 * to the version 1 to 2 step. A missing key falls back to the default passed to its read. The
 * proxy port is held as an int, with -1 meaning unset, and is turned back into a string when read.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;

@Deprecated
class Version1HttpSettings  {
	/**
	 * Sentinel for an unset proxy port, tested by both isUseProxy and getHttpProxyPort.
	 */
	private static final int PORT_DEFAULT = -1;
	private String m_protocol = null;
	private String m_host = null;
	private String	m_port = "80";
	private String	m_rootResourcePath = null;
	private String	m_socketTimeout = "";
	private String	m_timeoutResponseCode = "503";
	private String m_virtualHostName = "";
	private final MessageProperty[]	m_httpHeaders;
	
	private String	m_httpProxyHost = "";
	private int m_httpProxyPort = PORT_DEFAULT;
	private String	m_httpProxyUsername = "";
	private String	m_httpProxyPassword = "";
	private String m_httpNTLMDomain = "";

	Version1HttpSettings(Config config) {
		m_protocol = config.getString("httpProtocol", "http");
		// Host and resource root are read with no default, unlike the other keys. The migrator
		// treats a null or empty host as a server transport.
		m_host = config.getString("httpHost");
		m_virtualHostName = config.getString("httpVirtualHost", "");
		m_port = config.getString("httpPort", "80");
		m_rootResourcePath = config.getString("httpResourceRoot");
		m_timeoutResponseCode = config.getString("httpTimeoutResponseCode", "503");
		m_socketTimeout = config.getString("httpSocketTimeout", "");

		// Headers come from the "messageProperties" child, and the migrator carries them over only
		// for client transports.
		m_httpHeaders = MessageProperty.getMessageProperties(config.getChild("messageProperties"));

		m_httpProxyHost = config.getString("httpProxyHost", "");
		m_httpProxyPort = config.getInt("httpProxyPort", PORT_DEFAULT);
		m_httpProxyUsername = config.getString("httpProxyUsername", "");
		m_httpProxyPassword = config.getString("httpProxyPassword", "");
		m_httpNTLMDomain = config.getString("httpNtlmDomain", "");
	}

	public String getVirtualHostName() {
		return m_virtualHostName;
	}

	public boolean isUseProxy() {
		// A proxy counts as used only with a non-empty host and a port other than -1, so a host
		// with no port gives false.
		if (m_httpProxyHost != null && m_httpProxyHost.length() > 0 && m_httpProxyPort != -1) {
			return true;
		}
		return false;
	}
	
	public String getHost() {
		return m_host;
	}

	public MessageProperty [] getHttpHeaders() {
		return m_httpHeaders;
	}
	
	public String getHttpNTLMDomain() {
		return m_httpNTLMDomain;
	}

	public String getHttpProxyHost() {
		return m_httpProxyHost;
	}

	
	public String getHttpProxyPassword() {
		return m_httpProxyPassword;
	}
	
	public String getHttpProxyPort() {
		// An unset port yields an empty string and a set one its decimal form, so 8080 becomes
		// "8080".
		if(m_httpProxyPort == PORT_DEFAULT) {
			return "";
		}
		return "" + m_httpProxyPort;
	}

	public String getHttpProxyUsername() {
		return m_httpProxyUsername;
	}
	
	public String getPort() {
		return m_port;
	}
	
	public String getProtocol() {
		return m_protocol;
	}
	
	public String getRootResourcePath() {
		return m_rootResourcePath;
	}

	public String getSocketTimeout() {
		return m_socketTimeout;
	}

	public String getTimeoutResponseCode() {
		return m_timeoutResponseCode;
	}

}
