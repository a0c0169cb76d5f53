/*
 * Implements the challenge side of the Digest scheme. The constructor copies every parameter out
 * of the configuration once, and getRequestForAuthentication assembles a WWW-Authenticate value
 * from those fields on each call. authorise returns a plain success result without reading its
 * argument.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.server.AuthenticationResultFactory.AuthenticationResult;
import com.talnoro.config.Config;
import com.talnoro.utils.GeneralUtils;

import org.apache.commons.lang.StringUtils;

class DigestAuthentication implements AuthenticationScheme {
	private static final String DIGEST_AUTHENTICATION_SCHEME = "Digest";

	private final String	m_realm;
	private final String	m_domain;
	private final boolean	m_sendNonce;
	private final String	m_opaque;
	private final String	m_stale;
	private final String	m_qopOptions;
	private final String	m_authParams;
	private final String	m_algorithm;
	
	DigestAuthentication(Config authenticationConfig)
	{
		m_realm   = authenticationConfig.getString(AuthenticationConfigFactory.REALM_CONFIG_VALUE, "");
		m_domain  = authenticationConfig.getString(AuthenticationConfigFactory.DOMAIN_CONFIG_VALUE, "");
		// A switch, not a nonce value: when it is true, each challenge carries a newly generated
		// nonce.
		m_sendNonce  = authenticationConfig.getBoolean(AuthenticationConfigFactory.NONCE_CONFIG_VALUE, false);
		m_opaque  = authenticationConfig.getString(AuthenticationConfigFactory.OPAQUE_CONFIG_VALUE, "");
		m_stale   = authenticationConfig.getString(AuthenticationConfigFactory.STALE_CONFIG_VALUE, "");
		m_algorithm   = authenticationConfig.getString(AuthenticationConfigFactory.ALGORITHM_CONFIG_VALUE, "");
		m_qopOptions   = authenticationConfig.getString(AuthenticationConfigFactory.QOP_OPTIONS_CONFIG_VALUE, "");
		m_authParams   = authenticationConfig.getString(AuthenticationConfigFactory.AUTH_PARAMS_CONFIG_VALUE, "");
	}
	
	@Override
	public String getRequestForAuthentication() {
		
		StringBuilder authenticateHeader = new StringBuilder();
		
		authenticateHeader.append(DIGEST_AUTHENTICATION_SCHEME).append(" ");
		// Realm is always written, even when empty; each later parameter is added only when
		// non-blank and is led by a comma, in the fixed order domain, nonce, opaque, stale,
		// algorithm, qop, auth-param. For example, realm api with opaque x and nothing else set
		// gives Digest realm="api",opaque="x".
		authenticateHeader.append("realm=\"").append(m_realm).append("\""); 
		
		if (!StringUtils.isBlank(m_domain)) {
			authenticateHeader.append(",domain=\"").append(m_domain).append("\"");
		}
		
		if (m_sendNonce) {
			// The nonce is the current time in milliseconds plus a fixed suffix, Base64-encoded
			// after getBytes with the platform default charset, so it changes between calls made
			// in different milliseconds.
			String nonce = System.currentTimeMillis() + ":GHTESTER";
			
			authenticateHeader.append(",nonce=\"").append(GeneralUtils.toBase64(nonce.getBytes())).append("\"");
		}
		
		if (!StringUtils.isBlank(m_opaque)) {
			authenticateHeader.append(",opaque=\"").append(m_opaque).append("\"");
		}
		if (!StringUtils.isBlank(m_stale)) {
			authenticateHeader.append(",stale=\"").append(m_stale).append("\"");
		}
		if (!StringUtils.isBlank(m_algorithm)) {
			authenticateHeader.append(",algorithm=\"").append(m_algorithm).append("\"");
		}
		if (!StringUtils.isBlank(m_qopOptions)) {
			authenticateHeader.append(",qop=\"").append(m_qopOptions).append("\"");
		}
		if (!StringUtils.isBlank(m_authParams)) {
			authenticateHeader.append(",auth-param=\"").append(m_authParams).append("\"");
		}
		
		return authenticateHeader.toString();
	}

	@Override
	public String getName() {
		return DIGEST_AUTHENTICATION_SCHEME;
	}

	@Override
	public String getScheme() {
		return DIGEST_AUTHENTICATION_SCHEME;
	}

	@Override
	public AuthenticationResult authorise(String authorisationValue) {
		return AuthenticationResultFactory.createSuccessfulAuthenticationResult();
	}
}
