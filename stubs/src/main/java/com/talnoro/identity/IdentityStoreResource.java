// Stand-in for the host product's identity store resource (a key store known by its tagged URL).
package com.talnoro.identity;

import java.security.KeyStore;
import java.security.KeyStoreException;

/** A key store resource: the URL it is known by and the aliases it holds. */
public class IdentityStoreResource {

	private final String m_taggedURL;
	private final KeyStore m_keyStore;

	public IdentityStoreResource(String taggedURL, KeyStore keyStore) {
		m_taggedURL = taggedURL;
		m_keyStore = keyStore;
	}

	/** A store whose keys open with password (used for SSL key material). */
	public IdentityStoreResource(String taggedURL, KeyStore keyStore, char[] password) {
		this(taggedURL, keyStore);
		m_password = password;
	}

	private char[] m_password = new char[0];

	public KeyStore getKeyStore() {
		return m_keyStore;
	}

	public char[] getPassword() {
		return m_password;
	}

	public String getTaggedURL() {
		return m_taggedURL;
	}

	public boolean aliasExists(String alias) {
		try {
			return alias != null && m_keyStore.containsAlias(alias);
		} catch (KeyStoreException e) {
			return false;
		}
	}

	/** The entry under alias; its key is read with the password set on it. */
	public IdentityObject getIdentityObject(String alias) {
		return new IdentityObject(m_keyStore, alias);
	}

	/** The aliases the store holds (none when it cannot be read). */
	public java.util.List<String> getAliases() {
		try {
			return java.util.Collections.list(m_keyStore.aliases());
		} catch (KeyStoreException e) {
			return java.util.Collections.emptyList();
		}
	}
}
