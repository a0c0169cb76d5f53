// Stand-in for the host product's OAuth 2 access token cache.
package com.talnoro.oauth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps an access token got from a token endpoint with a refresh token, and gets a new one when
 * it has expired. The Authorization header value is answered.
 */
public class OAuthAccessToken {

	/** Posts a token request (headers, form body) to the token endpoint and answers the response body. */
	@FunctionalInterface
	public interface TokenRequester {
		String request(Map<String, String> headers, String body);
	}

	private String accessToken;
	private String tokenType = "Bearer";
	private long expiresAt;

	/** "&lt;type&gt; &lt;token&gt;", requesting a new token when there is none or it has expired. */
	public synchronized String getToken(TokenRequester requester, RefreshTokenParameters parameters) {
		if (accessToken == null || System.currentTimeMillis() >= expiresAt) {
			Map<String, String> headers = new LinkedHashMap<>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("Accept", "application/json");
			StringBuilder form = new StringBuilder("grant_type=refresh_token");
			append(form, "refresh_token", parameters.getRefreshToken());
			append(form, "client_id", parameters.getClientId());
			append(form, "client_secret", parameters.getClientSecret());
			append(form, "client_assertion", parameters.getClientAssertion());
			append(form, "scope", parameters.getScopes());
			String response = requester.request(headers, form.toString());
			try {
				JsonNode json = new ObjectMapper().readTree(response);
				accessToken = json.path("access_token").asText(null);
				if (accessToken == null) {
					throw new IllegalStateException("No access_token in the token response");
				}
				tokenType = json.path("token_type").asText("Bearer");
				long expiresIn = json.path("expires_in").asLong(3600);
				expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return tokenType + " " + accessToken;
	}

	private static void append(StringBuilder form, String name, String value) {
		if (value != null && !value.isEmpty()) {
			form.append('&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
	}
}
