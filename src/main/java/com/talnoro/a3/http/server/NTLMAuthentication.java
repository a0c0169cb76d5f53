/*
 * Handles the NTLM scheme as a two-step exchange that turns on one byte of the decoded message.
 * Type byte 1 gets a 401 whose WWW-Authenticate header carries a fixed challenge message, and type
 * byte 3 yields a successful result. Any other value, or any exception while decoding, yields a
 * failed result.
 */
package com.talnoro.a3.http.server;

import com.talnoro.utils.GeneralUtils;

class NTLMAuthentication implements AuthenticationScheme {

	private static final String NTLM_AUTHENTICATION_SCHEME = "NTLM";
	
	@Override
	public String getName() {
		return NTLM_AUTHENTICATION_SCHEME;
	}

	@Override
	public String getScheme() {
		return NTLM_AUTHENTICATION_SCHEME;
	}

	@Override
	public String getRequestForAuthentication() {
		return NTLM_AUTHENTICATION_SCHEME; 
	}

	@Override
	public AuthenticationResultFactory.AuthenticationResult authorise(String encodedNtlmMessage) {
		String error = "Did not recognise the recevied message";
		try {
			// Strips the scheme name and one separator character before base64 decoding, so "NTLM
			// xyz" becomes "xyz". A string too short for this, or a decoded message under 9 bytes,
			// throws and ends as a failed result.
			byte[] msg = GeneralUtils.fromBase64(encodedNtlmMessage.substring(NTLM_AUTHENTICATION_SCHEME.length() + 1));
			
			if (msg[8] == 1) {
				if (HttpAuthenticationContext.s_debug) {
					System.out.println("NTLM NEGOTIATE message received.");
				}
				
				byte[] challengeMessage = {78, 84, 76, 77, 83, 83, 80, 0, 
											2, 0, 0, 0,
											0, 0, 0, 0,  //target name
											40, 0, 0, 0, 
											1, -126, 0, 0, 
											83,118,114,78,111,110,99,101, //challenge
											0, 0, 0, 0,  //context
											0, 0, 0, 0}; //target info

				if (HttpAuthenticationContext.s_debug) {
					System.out.println("Sending back a 401 with NTLM CHALLENGE header.");
				}
				
				return AuthenticationResultFactory.createNegotiateResult("401", "Unauthorized", new String[][] {{"WWW-Authenticate", NTLM_AUTHENTICATION_SCHEME + " " + GeneralUtils.toBase64(challengeMessage)}});
			}
			if (msg[8] == 3) {
				if (HttpAuthenticationContext.s_debug) {
					System.out.println("NTLM AUTHENTICATE message received. Will now accept login");
				}
				return AuthenticationResultFactory.createSuccessfulAuthenticationResult();
			}
			
		} catch (Exception e) {
			error = e.getMessage();
		}
		
		if (HttpAuthenticationContext.s_debug) {
			System.out.println("Error processing message with NTLM header" + error);
		}
		return AuthenticationResultFactory.createFailedAuthenticationResult(error);
	}

}
