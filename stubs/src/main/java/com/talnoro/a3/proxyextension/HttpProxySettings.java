// Stand-in for the host product's HTTP proxy settings interface.
package com.talnoro.a3.proxyextension;

public interface HttpProxySettings {

	String getHost();

	/** The port, or -1 when none is set. */
	int getPortInt();

	String getUsername();

	String getPassword();

	String getNtlmDomain();

	boolean disableConnectionKeepAlive();
}
