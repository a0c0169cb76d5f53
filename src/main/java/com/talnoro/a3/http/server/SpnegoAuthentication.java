/*
 * Accepts SPNEGO tokens as a server. The constructor logs in through JAAS with a callback that
 * supplies a name and a password, then, inside the logged-in Subject, creates one acceptor
 * GSSContext for a host-based service name. authorise decodes each token and feeds it to that same
 * context, so successive calls continue one exchange. While the context is not established it
 * returns a 401 with a continuation token; once established it returns success, with a reply token
 * when one was produced. A login or context failure is stored and returned as a failed result
 * instead.
 */
package com.talnoro.a3.http.server;

import com.talnoro.utils.GeneralUtils;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

class SpnegoAuthentication implements AuthenticationScheme {

	private static final String SPNEGO_AUTHENTICATION_SCHEME = "Negotiate";
	private GSSContext m_context;
	private Exception m_loginException;

	/**
	 * Runs through Subject.doAs so that createCredential can draw on the credentials held by the
	 * logged-in Subject; the accept-only credential for the SPNEGO mechanism OID is then used to
	 * create the context.
	 */
	private static class EstablishGssContext implements PrivilegedExceptionAction<GSSContext> {
		@Override
		public GSSContext run() throws Exception {
			GSSManager manager = GSSManager.getInstance();
			Oid spnegoOid = new Oid("1.3.6.1.5.5.2");
			GSSName serverName = manager.createName("HTTP/service-host.example@REALM.EXAMPLE", GSSName.NT_HOSTBASED_SERVICE);
			GSSCredential serverCreds = manager.createCredential(serverName, GSSCredential.DEFAULT_LIFETIME, spnegoOid, GSSCredential.ACCEPT_ONLY);
			return manager.createContext(serverCreds);
		}
	}
	
	public SpnegoAuthentication() {
		// any failure here is kept and reported by every later authorise call
		try {
			// The callback answers NameCallback and PasswordCallback and ignores any other
			// callback type; a non-empty password is set as characters and an empty one as null.
			LoginContext lc = new LoginContext("null|example-user|PASSWORD_PLACEHOLDER", new CallbackHandler() {
				/**
				 * 
				 * @throws IOException if an input or output error occurs. <p>
				 *
				 * @throws UnsupportedCallbackException if the implementation of this
				 *                  method does not support one or more of the Callbacks 
				 *                  specified in the <code>callbacks</code> parameter.
				 */
				@Override
				public void handle(Callback[] callbacks) throws java.io.IOException, UnsupportedCallbackException {
					for (int i = 0; i < callbacks.length; i++) {
						if (callbacks[i] instanceof NameCallback) {
							((NameCallback)callbacks[i]).setName("example-user");
						} else if (callbacks[i] instanceof PasswordCallback) {
							String password = "PASSWORD_PLACEHOLDER";
							if ((password != null) && (password.length() != 0)) {
								((PasswordCallback)callbacks[i]).setPassword(password.toCharArray());
							} else {
								((PasswordCallback)callbacks[i]).setPassword(null);
							}
						}
					}
				}
			});

			if (HttpAuthenticationContext.s_debug) {
				System.out.println("Created login object, about to login using kerberos details");
			}

			lc.login();
			
			if (HttpAuthenticationContext.s_debug) {
				System.out.println("Successfully logged in. Will now try to create a GSSContext object");
			}
			
			PrivilegedExceptionAction<GSSContext> estCtx = new EstablishGssContext();
			
			// m_context stays null if login or context creation fails; authorise checks
			// m_loginException first, so it never reaches a null context.
			m_context = Subject.doAs(lc.getSubject(), estCtx);
		} catch (Exception e) {
			if (HttpAuthenticationContext.s_debug) {
				System.out.println("FAILED TO CREATE CONTEXT: " + e);
			}
			m_loginException = e;
		}
	}

	@Override
	public String getScheme() {
		return SPNEGO_AUTHENTICATION_SCHEME;
	}

	@Override
	public String getRequestForAuthentication() {
		return getScheme();
	}

	@Override
	public String getName() {
		return "SPNEGO";
	}

	@Override
	public AuthenticationResultFactory.AuthenticationResult authorise(String encodedNtlmMessage) {		
		if (m_loginException != null) {
			return AuthenticationResultFactory.createFailedAuthenticationResult("Could not authenticate. " + m_loginException.getMessage());
		}
		
		String error = "Failed to accept the received negotiate token";
		
		try {
			// Drops "Negotiate" and one separator character before base64 decoding, so "Negotiate
			// abc" becomes "abc"; a shorter string throws and becomes a failed result.
			String value = encodedNtlmMessage.substring(SPNEGO_AUTHENTICATION_SCHEME.length() + 1);
			byte[] msg = GeneralUtils.fromBase64(value);
			
			if (HttpAuthenticationContext.s_debug) {
				System.out.println("SPNEGO DECODED MESSAGE " + new String(msg));
			}
			
			byte[] bytesToPassToClient = null;
			// Once the context is established, the token is not passed to it again, so
			// bytesToPassToClient stays null and every later call returns a plain success.
			if (!m_context.isEstablished()) {
				if (HttpAuthenticationContext.s_debug) {
					System.out.println("GSSContext not established yet");
				}

				bytesToPassToClient = m_context.acceptSecContext(msg, 0, msg.length);
			}
			
			// An output token from the final step is returned with the success so the caller can
			// send it back; processSocket prefixes it with "Negotiate " as finalAuthToken.
			if (m_context.isEstablished()) {
				if (bytesToPassToClient != null) {
					if (HttpAuthenticationContext.s_debug) {
						System.out.println("GSSContext has been established, the authentication was successful and a token should be sent back");
					}
					
					return AuthenticationResultFactory.createSuccessfulAuthenticationResultWithToken(GeneralUtils.toBase64(bytesToPassToClient));
				} else {
					if (HttpAuthenticationContext.s_debug) {
						System.out.println("GSSContext has been established and the authentication was successful");
					}
					
					return AuthenticationResultFactory.createSuccessfulAuthenticationResult();
				}

			} else {
				if (HttpAuthenticationContext.s_debug) {
					System.out.println("GSSContext has NOT been established. Requesting further information from the client");
				}
				
				// While the context is not established, the output token goes back in a 401
				// WWW-Authenticate header so the client can send its next token.
				return AuthenticationResultFactory.createNegotiateResult("401", "Unauthorised", new String[][] {{"WWW-Authenticate", "Negotiate " + GeneralUtils.toBase64(bytesToPassToClient)}});
			}

		} catch (Exception ge) {
			
			// The "COULD NOT ACCEPT TOKEN" wording is used only when the exception's cause is a
			// GSSException with major code 13; any other failure gets the generic text with the
			// exception's own message.
			if (ge.getCause() instanceof GSSException && ((GSSException)ge.getCause()).getMajor() == 13) {
				error = "COULD NOT ACCEPT TOKEN: " + ge.getCause().getMessage();
			} else {
				error = "OTHER TOKEN ERROR: " + ge.getMessage();
			}
			
			if (HttpAuthenticationContext.s_debug) {
				System.out.println("ERROR PROCESSING MESSAGE RECEIVED " + error);
			}
			return AuthenticationResultFactory.createFailedAuthenticationResult(error);
		}
	}

}
