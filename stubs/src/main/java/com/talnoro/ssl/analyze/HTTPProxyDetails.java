// Stand-in for the host product's HTTP proxy details for SSL diagnostics.
package com.talnoro.ssl.analyze;

public class HTTPProxyDetails {

	private final String host;
	private final int port;
	private final String username;
	private final String password;
	private final String ntlmDomain;

	public HTTPProxyDetails(String host, int port, String username, String password, String ntlmDomain) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.ntlmDomain = ntlmDomain;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getNtlmDomain() {
		return ntlmDomain;
	}

	/** True when a proxy host and port are given. */
	public boolean isSet() {
		return host != null && !host.isEmpty() && port > 0;
	}
}
