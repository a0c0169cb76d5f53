// Stand-in for the host product's stub port provider interface.
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

public interface OverridableStubPortProvider {

	Port getDesiredStubPort();

	Port getOriginalPort();

	/** Starts the transport's server for the proxy and answers the port it listens on. */
	int startServerOnBehalfOfProxy() throws GHException;
}
