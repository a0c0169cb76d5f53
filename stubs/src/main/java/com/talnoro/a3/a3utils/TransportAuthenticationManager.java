// Stand-in for the host product's interface of transports that use identity stores.
package com.talnoro.a3.a3utils;

import com.talnoro.identity.AuthenticationManager;

public interface TransportAuthenticationManager {

	AuthenticationManager getAuthenticationManager();

	void setAuthenticationManager(AuthenticationManager manager);
}
