// Stand-in for the host product's authenticator that answers with one fixed user name and password.
package com.talnoro.schema;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class BasicAuthenticator extends Authenticator {
	private final String username;
	private final String password;

	public BasicAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (username == null) {
			return null;
		}
		return new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
	}
}
