/*
 * Implements the Basic scheme: it issues a challenge naming the configured realm and returns a
 * plain success for any Authorization header routed to it, without reading the value.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.server.AuthenticationResultFactory.AuthenticationResult;
import com.talnoro.config.Config;

class BasicAuthentication implements AuthenticationScheme {
	private static final String BASIC_AUTHENTICATION_SCHEME = "Basic";

	private final String m_realm;

	BasicAuthentication(Config authenticationConfig)
	{
		// A missing realm becomes an empty string, which gives the challenge realm="".
		m_realm = authenticationConfig.getString(AuthenticationConfigFactory.REALM_CONFIG_VALUE, "");
	}

	@Override
	public String getName() {
		return BASIC_AUTHENTICATION_SCHEME;
	}

	@Override
	public String getRequestForAuthentication() {
		StringBuilder authenticateHeader = new StringBuilder();
		authenticateHeader.append(BASIC_AUTHENTICATION_SCHEME);
		// With realm files the challenge value is Basic realm="files", which
		// HttpAuthenticationContext sends as a WWW-Authenticate header.
		authenticateHeader.append(" realm=\"").append(m_realm).append("\"");
		
		return authenticateHeader.toString();
	}

	@Override
	public String getScheme() {
		return BASIC_AUTHENTICATION_SCHEME;
	}

	@Override
	public AuthenticationResult authorise(String authorisationValue) {
		return AuthenticationResultFactory.createSuccessfulAuthenticationResult();
	}
}
