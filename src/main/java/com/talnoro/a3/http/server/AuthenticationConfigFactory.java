/*
 * Builds configuration objects that each describe one HTTP authentication scheme (enabled flag,
 * scheme type and, for Basic and Digest, their challenge parameters) and turns such a
 * configuration back into an AuthenticationScheme. The create methods write keys that the
 * BasicAuthentication and DigestAuthentication constructors later read, so the key names here and
 * there must stay in step. HttpAuthenticationContext calls isConfigEnabled and then
 * createAuthenticationScheme for each configuration in its list.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.server.AuthenticationResultFactory.AuthenticationResult;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.http.HTTPCredentials;

public class AuthenticationConfigFactory {

	public static final String	HTTP_SERVER_AUTHENTICATION_CONFIG 					= "serverAuthentication";
	private static final String AUTHENTICATION_CONFIG								= "authenticationConfig";
	
	public static final String  AUTHENTICATION_TYPE_CONFIG_VALUE					= "type";
	public static final String  REALM_CONFIG_VALUE									= "realm";
	public static final String	DOMAIN_CONFIG_VALUE									= "domain";
	public static final String	NONCE_CONFIG_VALUE									= "nonce";
	public static final String	OPAQUE_CONFIG_VALUE									= "opaque";
	public static final String	STALE_CONFIG_VALUE									= "stale";
	public static final String	ALGORITHM_CONFIG_VALUE								= "algorithm";
	public static final String	QOP_OPTIONS_CONFIG_VALUE							= "qop";
	public static final String	AUTH_PARAMS_CONFIG_VALUE							= "authParams";
	
	/**
	 * Key of the on/off flag; isConfigEnabled treats a missing value as enabled.
	 */
	public static final String	ENABLED							= "enabled";
	
	public static Config createBasic(String realm, boolean enabled) {
		Config authenticationConfig = new SimpleXMLConfig(AUTHENTICATION_CONFIG);

		authenticationConfig.set(ENABLED, enabled);
		authenticationConfig.set(AUTHENTICATION_TYPE_CONFIG_VALUE, HTTPCredentials.BASIC);
		authenticationConfig.set(REALM_CONFIG_VALUE, realm);
		
		return authenticationConfig;
	}
	
	/**
	 * digestNonce is stored as a boolean switch, not as a nonce value: when it is true,
	 * DigestAuthentication generates a fresh nonce for each challenge. The qop and auth-param
	 * values arrive as auth and authValue.
	 */
	public static Config createDigest(String realm, String domain, boolean digestNonce, String digestOpaque, String digestStale, String digestAlgorithm, String auth, String authValue, boolean enabled) {
		Config authenticationConfig = new SimpleXMLConfig(AUTHENTICATION_CONFIG);

		authenticationConfig.set(ENABLED, enabled);
		authenticationConfig.set(AUTHENTICATION_TYPE_CONFIG_VALUE, HTTPCredentials.DIGEST);
		authenticationConfig.set(REALM_CONFIG_VALUE, realm);
		authenticationConfig.set(DOMAIN_CONFIG_VALUE, domain);
		authenticationConfig.set(NONCE_CONFIG_VALUE, digestNonce);
		authenticationConfig.set(OPAQUE_CONFIG_VALUE, digestOpaque);
		authenticationConfig.set(STALE_CONFIG_VALUE, digestStale);
		authenticationConfig.set(ALGORITHM_CONFIG_VALUE, digestAlgorithm);
		authenticationConfig.set(QOP_OPTIONS_CONFIG_VALUE, auth);
		authenticationConfig.set(AUTH_PARAMS_CONFIG_VALUE, authValue);
		
		return authenticationConfig;
	}
	
	public static Config createNTLM(boolean enabled) {
		Config authenticationConfig = new SimpleXMLConfig(AUTHENTICATION_CONFIG);

		authenticationConfig.set(ENABLED, enabled);
		authenticationConfig.set(AUTHENTICATION_TYPE_CONFIG_VALUE, HTTPCredentials.NTLM);
		
		return authenticationConfig;
	}
	
	public static Config createSpnego(boolean enabled) {
		Config authenticationConfig = new SimpleXMLConfig(AUTHENTICATION_CONFIG);

		authenticationConfig.set(ENABLED, enabled);
		authenticationConfig.set(AUTHENTICATION_TYPE_CONFIG_VALUE, HTTPCredentials.SPNEGO);
		
		return authenticationConfig;
	}
	
	/**
	 * Defaults to true, so a configuration without the enabled key is still turned into a scheme.
	 */
	static boolean isConfigEnabled(Config authenticationConfig) {
		return authenticationConfig.getBoolean(ENABLED, true);
	}
	
	/**
	 * Maps the stored type to a scheme; NTLM and SPNEGO are built without reading anything from
	 * the configuration.
	 */
	static AuthenticationScheme createAuthenticationScheme(Config authenticationConfig) {
		
		HTTPCredentials authenticationType = authenticationConfig.getEnum(HTTPCredentials.class, AUTHENTICATION_TYPE_CONFIG_VALUE);
		
		if (authenticationType != null) {
			if (authenticationType == HTTPCredentials.BASIC) {
				return new BasicAuthentication(authenticationConfig);
			}
			else if (authenticationType == HTTPCredentials.DIGEST) {
				return new DigestAuthentication(authenticationConfig);
			}
			else if (authenticationType == HTTPCredentials.NTLM) {
				return new NTLMAuthentication();
			}
			else if (authenticationType == HTTPCredentials.SPNEGO) {
				return new SpnegoAuthentication();
			}
		}

		// A missing or unmatched type still yields a scheme that HttpAuthenticationContext counts
		// as configured: its challenge text is "Unknown", headers starting with "Unknown" in any
		// case are routed to it, and its authorise always returns a failure.
		return new AuthenticationScheme() {
			@Override
			public String getScheme() {
				return "Unknown";
			}

			@Override
			public String getName() {
				return "Unknown";
			}

			@Override
			public String getRequestForAuthentication() {
				return "Unknown";
			}

			@Override
			public AuthenticationResult authorise(String authorisationValue) {
				return AuthenticationResultFactory.createFailedAuthenticationResult("Unknown authentication scheme");
			}
		};
	}
}
