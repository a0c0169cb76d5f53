// Stand-in for the host product's authenticator scoped to registered locations.
package com.talnoro.schema;

import com.talnoro.identity.IdentityProvider;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** Answers a credentials request with the identity registered for the requesting host and port. */
public class ScopedAuthenticator extends Authenticator {

	private final Map<String, IdentityProvider> providers = new LinkedHashMap<>();

	/** A null provider registers nothing. */
	public void registerIdentityProvider(URI scope, IdentityProvider provider) {
		if (scope != null && provider != null) {
			providers.put(scope.getHost() + ":" + scope.getPort(), provider);
		}
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		URL url = getRequestingURL();
		IdentityProvider provider = url == null ? null : providers.get(url.getHost() + ":" + url.getPort());
		return provider == null ? null : provider.getPasswordAuthentication();
	}
}
