// Stand-in for the host product's SSL settings validation.
package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;

import java.util.ArrayList;
import java.util.List;

/** Checks that the identity stores the settings name are known; a server needs an identity store. */
public final class SslSettingsValidation {

	private final List<String> clientMessages = new ArrayList<>();
	private final List<String> serverMessages = new ArrayList<>();

	private SslSettingsValidation() {
	}

	public static SslSettingsValidation validate(AuthenticationManager manager, SslSettings settings) {
		SslSettingsValidation v = new SslSettingsValidation();
		if (settings.isUseSsl()) {
			v.check(v.clientMessages, manager, "client identity store", settings.getClientIdentityStoreId());
			v.check(v.clientMessages, manager, "client trust store", settings.getClientTrustStoreId());
			if (settings.getServerIdentityStoreId() == null) {
				v.serverMessages.add("No server identity store is set");
			}
			v.check(v.serverMessages, manager, "server identity store", settings.getServerIdentityStoreId());
			v.check(v.serverMessages, manager, "server trust store", settings.getServerTrustStoreId());
		}
		return v;
	}

	private void check(List<String> messages, AuthenticationManager manager, String what, String id) {
		if (id != null && SslSettingsUtils.store(manager, id) == null) {
			messages.add("Unknown " + what + " '" + id + "'");
		}
	}

	public boolean clientSettingsValid() {
		return clientMessages.isEmpty();
	}

	public boolean serverSettingsValid() {
		return serverMessages.isEmpty();
	}

	/** Appends one line per problem found. */
	public void reportServerAndClientMessages(StringBuilder buffer) {
		for (String m : serverMessages) {
			buffer.append("SSL server: ").append(m).append('\n');
		}
		for (String m : clientMessages) {
			buffer.append("SSL client: ").append(m).append('\n');
		}
	}
}
