/*
 * Holds the OAuth settings used to refresh tokens, created through a Builder whose setters reject
 * null, and loaded from or saved to a Config. createFromConfig and saveState use the same nine
 * keys, so values saved by one are read back by the other. response_type and access_type are fixed
 * and never stored. Only the refresh token, redirect URL and auth URL can change after
 * construction, through setters that accept any value.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.config.Config;
import com.talnoro.oauth.RefreshTokenParameters;

import java.util.Objects;

public class OAuthSettings implements RefreshTokenParameters
{
	/**
	 * Starts disabled with empty strings everywhere except a localhost callback redirect. Each
	 * setter returns the builder for chaining and throws NullPointerException on null.
	 */
	public static class Builder
	{
		private boolean enabled= false;
		private String refreshToken = "";
		private String tokenEndpoint = "";
		private String scopes= "";
		private String clientId= "";
		private String clientSecret = "";
		private String clientAssertion = "";
		/**
		 * This default survives only through builder() or createEmpty; createFromConfig replaces
		 * it with "" when the key is absent.
		 */
		private String redirect_url = "http://localhost:8080/callback";
		private String authURL = "";
		
		private Builder()
		{
		}
		
		public Builder enabled(boolean enabled)
		{
			this.enabled = enabled;
			return this;
		}
		
		public Builder authURL(String authURL)
		{
			Objects.requireNonNull(authURL);
			this.authURL = authURL;
		
			return this;
		}
		
		public Builder redirect_url(String redirect_url)
		{
			Objects.requireNonNull(redirect_url);
			this.redirect_url = redirect_url;
		
			return this;
		}
		
		public Builder refreshToken(String refreshToken)
		{
			Objects.requireNonNull(refreshToken);
			this.refreshToken = refreshToken;
		
			return this;
		}
		
		public Builder tokenEndpoint(String tokenEndpoint)
		{
			Objects.requireNonNull(tokenEndpoint);
			this.tokenEndpoint = tokenEndpoint;
		
			return this;
		}
		
		public Builder scopes(String scopes)
		{
			Objects.requireNonNull(scopes);
			this.scopes = scopes;
		
			return this;
		}
		
		public Builder clientId(String clientId)
		{
			Objects.requireNonNull(clientId);
			this.clientId = clientId;
		
			return this;
		}
		
		public Builder clientSecret(String clientSecret)
		{
			Objects.requireNonNull(clientSecret);
			this.clientSecret = clientSecret;
		
			return this;
		}
		
		public Builder clientAssertion(String clientAssertion)
		{
			Objects.requireNonNull(clientAssertion);
			this.clientAssertion = clientAssertion;
		
			return this;
		}
		
		/**
		 * Values are copied at build time, so later builder calls do not affect settings already
		 * built.
		 */
		public OAuthSettings build()
		{
			return new OAuthSettings(this);
		}
	}
	
	/**
	 * Config keys shared by createFromConfig and saveState; changing one here changes both the
	 * read and the write.
	 */
	private static final String ENABLED_PROPERTY = "enabled";
	private static final String REFRESH_TOKEN_PROPERTY = "refreshtoken";
	private static final String TOKEN_ENDPOINT_PROPERTY = "tokenendpoint";
	private static final String CLIENT_ID_PROPERTY = "clientid";
	private static final String CLIENT_SECRET_PROPERTY = "clientsecret";
	private static final String CLIENT_ASSERTION_PROPERTY = "clientassertion";
	private static final String SCOPES_PROPERTY = "scopes";
	private static final String AUTH_URL_PROPERTY = "authURL";
	private static final String REDIRECT_URL_PROPERTY = "redirect_url";
	
	
	private final boolean enabled;
	private String refreshToken;
	private final String tokenEndpoint;
	private final String scopes;
	private final String clientId;
	private final String clientSecret;
	private final String clientAssertion;
	/**
	 * Fixed values exposed through getters but never read from or written to Config.
	 */
	private final String response_type = "code";
	private final String access_type = "offline";
	private String redirectURL;
	private String authURL;
	
	private OAuthSettings(Builder builder)
	{
		this.enabled = builder.enabled;
		this.refreshToken = builder.refreshToken;
		this.tokenEndpoint = builder.tokenEndpoint;
		this.scopes = builder.scopes;
		this.clientId = builder.clientId;
		this.clientSecret = builder.clientSecret;
		this.clientAssertion = builder.clientAssertion;
		this.redirectURL = builder.redirect_url;
		this.authURL = builder.authURL;
	}

	public static Builder builder()
	{
		return new Builder();
	}
	
	public static OAuthSettings createEmpty()
	{
		// Uses the builder defaults: disabled, empty strings and the localhost redirect.
		return new OAuthSettings(OAuthSettings.builder());
	}
	
	public static OAuthSettings createFromConfig(Config settings)
	{
		// A null Config gives the same result as createEmpty, including the localhost redirect. A
		// Config without redirect_url instead yields an empty redirect.
		if (settings == null)
		{
			return createEmpty();
		}
		
		return OAuthSettings.builder()
				.enabled(settings.getBoolean(ENABLED_PROPERTY, false))
				.refreshToken(settings.getString(REFRESH_TOKEN_PROPERTY, ""))
				.tokenEndpoint(settings.getString(TOKEN_ENDPOINT_PROPERTY, ""))
				.scopes(settings.getString(SCOPES_PROPERTY, ""))
				.clientId(settings.getString(CLIENT_ID_PROPERTY, ""))
				.clientSecret(settings.getString(CLIENT_SECRET_PROPERTY, ""))
				.clientAssertion(settings.getString(CLIENT_ASSERTION_PROPERTY, ""))
				.redirect_url(settings.getString(REDIRECT_URL_PROPERTY, ""))
				.authURL(settings.getString(AUTH_URL_PROPERTY, ""))
				.build();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public String getTokenEndpoint()
	{
		return tokenEndpoint;
	}

	public String getScopes()
	{
		return scopes;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getClientSecret()
	{
		return clientSecret;
	}

	public String getClientAssertion()
	{
		return clientAssertion;
	}
	
	public String getResponse_type()
	{
		return response_type;
	}

	public String getAccess_type()
	{
		return access_type;
	}

	public String getRedirectURL()
	{
		return this.redirectURL;
	}

	public String getAuthURL()
	{
		return this.authURL;
	}

	/**
	 * Unlike the builder setters, these three setters do not check for null.
	 */
	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}
	
	 public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }
	 
    public void setAuthURL(String authURL) {
        this.authURL = authURL;
    }
	
	/**
	 * Overwrites all nine keys that createFromConfig reads, so a later load restores the same
	 * values.
	 */
	public void saveState(Config settings)
	{
		settings.set(ENABLED_PROPERTY, this.enabled);
		settings.set(TOKEN_ENDPOINT_PROPERTY, this.tokenEndpoint);
		settings.set(REFRESH_TOKEN_PROPERTY, this.refreshToken);
		settings.set(SCOPES_PROPERTY, this.scopes);
		settings.set(CLIENT_ID_PROPERTY, this.clientId);
		settings.set(CLIENT_SECRET_PROPERTY, this.clientSecret);
		settings.set(CLIENT_ASSERTION_PROPERTY, this.clientAssertion);
		settings.set(AUTH_URL_PROPERTY, this.authURL);
		settings.set(REDIRECT_URL_PROPERTY, this.redirectURL);
	}
	
}
