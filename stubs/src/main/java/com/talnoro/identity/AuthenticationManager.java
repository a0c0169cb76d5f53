// Stand-in for the host product's authentication manager (the project's identity stores).
package com.talnoro.identity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Keeps the identity stores (key stores) that the project has registered. */
public class AuthenticationManager {

	private static final AuthenticationManager INSTANCE = new AuthenticationManager();

	private final List<IdentityStoreResource> m_stores = new ArrayList<>();

	public static AuthenticationManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addIdentityStore(IdentityStoreResource store) {
		m_stores.add(store);
	}

	/** The store known by taggedURL, or null. */
	public synchronized IdentityStoreResource getIdentityStore(String taggedURL) {
		for (IdentityStoreResource store : m_stores) {
			if (store.getTaggedURL().equals(taggedURL)) {
				return store;
			}
		}
		return null;
	}

	public synchronized Iterator<IdentityStoreResource> getIdentityStores() {
		return new ArrayList<>(m_stores).iterator();
	}
}
