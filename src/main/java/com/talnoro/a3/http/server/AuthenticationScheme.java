/*
 * One HTTP authentication scheme: the header prefix it matches, its challenge header value, and
 * its verdict on a credential.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.server.AuthenticationResultFactory.AuthenticationResult;

interface AuthenticationScheme {
	String getName();
	String getScheme();
	String getRequestForAuthentication();
	AuthenticationResult authorise(String authorisationValue);

}
