// Stand-in for the host product's interface of transports recorded by an external proxy.
package com.talnoro.a3.a3utils;

public interface ExternalProxyUser {

	void setExternalProxySource(ExternalProxySource source);
}
