// Stand-in for the host product's stub host provider interface.
package com.talnoro.a3.a3core;

public interface StubHostProvider {

	String getHost();

	String getRoutingHost();
}
