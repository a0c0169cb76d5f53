/*
 * Holds the enabled authentication schemes and decides, for each request, whether to challenge,
 * delegate or reject. initialise must run first, since it fills the list in configuration order.
 * authorise then reads the Authorization header. With no header it builds a 401 result carrying
 * one WWW-Authenticate header per scheme. With a header it hands the value to the first scheme
 * whose name prefixes it, or else returns a failure. Debug lines go to standard output.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.server.AuthenticationResultFactory.AuthenticationResult;
import com.talnoro.config.Config;
import com.predic8.membrane.core.http.Request;

import java.util.ArrayList;
import java.util.List;

class HttpAuthenticationContext {
	/**
	 * Boolean.valueOf ignores case, so TRUE also turns debugging on; any other value, or a missing
	 * property, leaves it off.
	 */
	static boolean s_debug = Boolean.valueOf(System.getProperty("com.talnoro.a3.http.server.HttpAuthenticationContext.debug", Boolean.FALSE.toString()));
	private final List<AuthenticationScheme> m_configuredAuthenticationSchemes = new ArrayList<AuthenticationScheme>();
	
	/**
	 * Schemes are only ever appended, so a second call keeps the earlier ones as well; disabled
	 * configurations are skipped.
	 */
	void initialise(List<Config> authenticationConfigurations) {
		if (s_debug) {
			System.out.println("Initialising HTTP transport authentication context");
		}
		
		for (Config authenticationConfig : authenticationConfigurations) {
			if (AuthenticationConfigFactory.isConfigEnabled(authenticationConfig)) {
				AuthenticationScheme enabledAuthentication = AuthenticationConfigFactory.createAuthenticationScheme(authenticationConfig);
				
				if (s_debug) {
					System.out.println("Authentication enabled for: " + enabledAuthentication.getName());
				}
				
				m_configuredAuthenticationSchemes.add(enabledAuthentication);
			}
		}
	}
	
	public boolean isAuthenticationEnabled() {
		if (m_configuredAuthenticationSchemes.size() > 0) {
			return true;
		}
		
		return false;
	}

	AuthenticationResult authorise(Request requestMessage) {
		// Only the first Authorization header is considered.
		String authorisationValue = requestMessage.getHeader().getFirstValue("Authorization");

		if (s_debug) {
			System.out.println("\tRequest message:");
			System.out.println("\t\tMethod: " + requestMessage.getMethod());
			System.out.println("\t\tURL: " + requestMessage.getPathAndQuery());
			System.out.println("\t\tTo: " + requestMessage.getHeader().getHost());
			
			if (authorisationValue != null) {
				// only the scheme is printed, never the credentials
				System.out.println("\t\tAuthorization: " + authorisationValue.split(" ", 2)[0]);
			}
		}
		
		if (authorisationValue == null) {
			if (s_debug) {
				System.out.println("\tNo authorization header found in request.");
			}
			
			List<String> supportedSchemes = new ArrayList<String>();
			
			for (AuthenticationScheme authenticationType : m_configuredAuthenticationSchemes) {
				supportedSchemes.add(authenticationType.getRequestForAuthentication());
			}
			
			// Each row is one header, given as name and value. With Basic and Digest configured in
			// that order this gives two WWW-Authenticate rows, Basic first. With no schemes
			// configured the array is empty and the 401 carries no challenge.
			String authenticationHeaders[][] = new String[supportedSchemes.size()][2];
	
			for (int i = 0; i < authenticationHeaders.length; i++) {
				authenticationHeaders[i][0] = "WWW-Authenticate";
				authenticationHeaders[i][1] = supportedSchemes.get(i);
			}
			
			if (s_debug) {
				System.out.println("\tSending back supported 401 wuth authentication headers: ");
				
				for (int i = 0; i < authenticationHeaders.length; i++) {
					System.out.println("\t\t["+i+"] " + authenticationHeaders[i][0]+": "+authenticationHeaders[i][1]);
				}
			}

			return AuthenticationResultFactory.createAuthenticationRequiredResult("401", "Unauthorized", authenticationHeaders);
		} 

		if (authorisationValue != null) {
			AuthenticationScheme authScheme = X_findScheme(authorisationValue);

			if (authScheme != null) {
				if (s_debug) {
					System.out.println("\t" + authScheme.getName() + " authorization header returned by client");
				}
				
				// The scheme receives the whole header value, scheme prefix included.
				return authScheme.authorise(authorisationValue);
			}
			
			if (s_debug) {
				System.out.println("\tNo supported authorization header sent by client: " + authorisationValue.split(" ", 2)[0]);
			}
		}

		// Reached when the header starts with no configured scheme name.
		return AuthenticationResultFactory.createFailedAuthenticationResult("Error: No recognised authorization scheme found");
	}
	
	private AuthenticationScheme X_findScheme(String authorisationValue)
	{
		for (AuthenticationScheme authScheme : m_configuredAuthenticationSchemes)
		{
			// A case-insensitive comparison of the header's first characters with the scheme name,
			// so "basic abc" selects a Basic scheme; when several names match, the earliest
			// configured one wins.
			if (authorisationValue.regionMatches(true, 0, authScheme.getScheme(), 0, authScheme.getScheme().length()))
			{
				return authScheme;
			}
		}
		
		return null;
	}
}
