// Stand-in for the host product's identity provider (credentials for reading a location).
package com.talnoro.identity;

import java.net.PasswordAuthentication;

/** Supplies the user name and password of one identity. */
public interface IdentityProvider {

	PasswordAuthentication getPasswordAuthentication();
}
