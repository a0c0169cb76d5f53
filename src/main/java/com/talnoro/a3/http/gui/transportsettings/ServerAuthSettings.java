/*
 * Lists the directives a server may send in an HTTP Digest authentication challenge (realm,
 * domain, nonce, opaque, stale, algorithm, qop and auth-param), each paired with a localized
 * display name and a localized description. Both strings are read from GHMessages when the
 * constants are created and are returned unchanged by the two getters.
 */
package com.talnoro.a3.http.gui.transportsettings;

import com.talnoro.http.nls.GHMessages;

enum ServerAuthSettings {
	Realm(GHMessages.ServerAuthSettings_realm, GHMessages.ServerAuthSettings_requiredAstringToBeDisplayed),
	Domain(GHMessages.ServerAuthSettings_domain, GHMessages.ServerAuthSettings_aQuotedURI),
	SendNonce(GHMessages.ServerAuthSettings_sendNonce, GHMessages.ServerAuthSettings_aServerSpecfied),
	Opaque(GHMessages.ServerAuthSettings_Opaque, GHMessages.ServerAuthSettings_aStringOfData),
	Stale(GHMessages.ServerAuthSettings_state, GHMessages.ServerAuthSettings_aFlagIndicating),
	Algorithm(GHMessages.ServerAuthSettings_algorithm, GHMessages.ServerAuthSettings_aStringIndicating),
	QoP(GHMessages.ServerAuthSettings_QOPOptions, GHMessages.ServerAuthSettings_thisDirectiveIsOptional),
	AuthParams(GHMessages.ServerAuthSettings_authParams, GHMessages.ServerAuthSettings_thisDirectvieAllowFutureExtension);
	
	/**
	 * Display name of the directive, returned by getField.
	 */
	private final String m_field;
	/**
	 * Description text for the directive, returned by getHtmlDescription.
	 */
	private final String m_htmlDescription;
	
	private ServerAuthSettings(String field, String htmlDescription) {
		m_field = field;
		m_htmlDescription = htmlDescription;
	}

	public String getField() {
		return m_field;
	}
	
	public String getHtmlDescription() {
		return m_htmlDescription;
	}
}
