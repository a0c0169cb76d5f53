// Stand-in for the host product's identity object (one key store entry).
package com.talnoro.identity;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** One alias of a key store: its key (read with the password set) and its certificate. */
public class IdentityObject {

	private final KeyStore m_keyStore;
	private final String m_alias;
	private String m_password;

	IdentityObject(KeyStore keyStore, String alias) {
		m_keyStore = keyStore;
		m_alias = alias;
	}

	public String getAlias() {
		return m_alias;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	/** The entry's key, or null when it has none or the password does not open it. */
	public Key getKey() {
		try {
			return m_keyStore.getKey(m_alias, m_password == null ? new char[0] : m_password.toCharArray());
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/** The entry's certificate, or null when it has no X.509 certificate. */
	public X509Certificate getCertificate() {
		try {
			Certificate c = m_keyStore.getCertificate(m_alias);
			return c instanceof X509Certificate ? (X509Certificate) c : null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
