// Stand-in for the host product's parameters of an OAuth 2 token refresh.
package com.talnoro.oauth;

public interface RefreshTokenParameters {

	String getRefreshToken();

	String getTokenEndpoint();

	String getScopes();

	String getClientId();

	String getClientSecret();

	String getClientAssertion();

	String getResponse_type();

	String getAccess_type();

	String getRedirectURL();
}
