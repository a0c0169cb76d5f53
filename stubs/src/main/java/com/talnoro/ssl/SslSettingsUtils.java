// Stand-in for the host product's SSL context factory.
package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.utils.throwable.GHException;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/** Builds JDK SSL contexts from the identity stores the settings name. */
public final class SslSettingsUtils {

	private SslSettingsUtils() {
	}

	/** A client context: the client identity store as key material, the client trust store (or the JDK's) as trust. */
	public static SSLContext createClientContext(AuthenticationManager manager, SslSettings settings, String host) throws GHException {
		return create(store(manager, settings.getClientIdentityStoreId()), store(manager, settings.getClientTrustStoreId()));
	}

	/** A server context: the server identity store as key material, the server trust store for client certificates. */
	public static SSLContext createServerContext(AuthenticationManager manager, SslSettings settings) throws GHException {
		return create(store(manager, settings.getServerIdentityStoreId()), store(manager, settings.getServerTrustStoreId()));
	}

	static IdentityStoreResource store(AuthenticationManager manager, String id) {
		if (id == null) {
			return null;
		}
		return (manager != null ? manager : AuthenticationManager.getInstance()).getIdentityStore(id);
	}

	private static SSLContext create(IdentityStoreResource identity, IdentityStoreResource trust) throws GHException {
		try {
			KeyManager[] keyManagers = null;
			if (identity != null) {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(identity.getKeyStore(), identity.getPassword());
				keyManagers = kmf.getKeyManagers();
			}
			TrustManager[] trustManagers = null;
			if (trust != null) {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(trust.getKeyStore());
				trustManagers = tmf.getTrustManagers();
			}
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, trustManagers, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new GHException("Could not create the SSL context: " + e.getMessage(), e);
		}
	}
}
