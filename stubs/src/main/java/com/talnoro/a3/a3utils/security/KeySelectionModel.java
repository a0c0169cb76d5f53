// Stand-in for the host product's key selection model.
package com.talnoro.a3.a3utils.security;

import com.talnoro.config.Config;

/** A chosen key: the identity store (by tagged URL), the alias and the key password. */
public class KeySelectionModel {

	private String m_keyStore;
	private String m_alias;
	private String m_password;

	public String getKeyStore() {
		return m_keyStore;
	}

	public void setKeyStore(String keyStore) {
		m_keyStore = keyStore;
	}

	public String getAlias() {
		return m_alias;
	}

	public void setAlias(String alias) {
		m_alias = alias;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public void saveState(Config config) {
		config.set("keyStore", m_keyStore);
		config.set("alias", m_alias);
		config.set("password", m_password);
	}

	public void restoreState(Config config) {
		m_keyStore = config.getString("keyStore");
		m_alias = config.getString("alias");
		m_password = config.getString("password");
	}
}
