/*
 * Creates the immutable outcomes a scheme hands back for a request: success with or without a
 * token, failure with a message, a 401-style challenge, or a request to continue a
 * connection-based handshake. Callers branch on getResultType and then read only what that type
 * fills in. ResponseDetails is filled for the challenge and handshake types, the error message for
 * FAILED, and the token for SUCCESSFUL_WITH_TOKEN. The other getters return null.
 */
package com.talnoro.a3.http.server;

public class AuthenticationResultFactory {
	/**
	 * PERFORM_CONNECTION_BASED_HANDSHAKE comes only from createNegotiateResult and
	 * REQUIRE_AUTHENTICATION only from createAuthenticationRequiredResult.
	 */
	public static enum AuthenticationResultType {
		SUCCESSFUL,
		SUCCESSFUL_WITH_TOKEN,
		FAILED,
		PERFORM_CONNECTION_BASED_HANDSHAKE,
		REQUIRE_AUTHENTICATION
	}

	public interface AuthenticationResult {
		AuthenticationResultType getResultType();
		ResponseDetails getResponseDetails();
		String getErrorMessage();
		String getToken();
	}

	/**
	 * A null argument gives a plain SUCCESSFUL result, the same as
	 * createSuccessfulAuthenticationResult.
	 */
	public static AuthenticationResult createSuccessfulAuthenticationResultWithToken(String encodeBuffer) {
		return new SuccessfulAuthentication(encodeBuffer);
	}

	public static AuthenticationResult createSuccessfulAuthenticationResult() {
		return new SuccessfulAuthentication(null);
	}

	/**
	 * Status code, reason phrase and headers of a response the server must send; the header array
	 * is stored as given, and HttpAuthenticationContext fills each row with the name at index 0
	 * and the value at index 1.
	 */
	public static class ResponseDetails {
		private final String m_responseCode;
		private final String m_responseString;
		private final String[][] m_responseHeaders;

		public ResponseDetails(String responseCode, String responseString, String[][] responseHeaders) {
			super();
			m_responseCode = responseCode;
			m_responseString = responseString;
			m_responseHeaders = responseHeaders;
		}

		public String getResponseCode() {
			return m_responseCode;
		}

		public String getResponseString() {
			return m_responseString;
		}

		public String[][] getResponseHeaders() {
			return m_responseHeaders;
		}
	}

	/**
	 * The error text is captured by the anonymous class; response details and token are always
	 * null.
	 */
	public static AuthenticationResult createFailedAuthenticationResult(final String error) {
		return new AuthenticationResult() {

			@Override
			public AuthenticationResultType getResultType() {
				return AuthenticationResultType.FAILED;
			}

			@Override
			public String getErrorMessage() {
				return error;
			}

			@Override
			public String getToken() {
				return null;
			}

			@Override
			public ResponseDetails getResponseDetails() {
				return null;
			}
			
		};
	}

	public static AuthenticationResult createAuthenticationRequiredResult(String responseCode, String responseString, String[][] responseHeaders) {
		return new AuthenticationRequired(responseCode, responseString, responseHeaders);
	}

	private static class AuthenticationRequired implements AuthenticationResult {
		private final ResponseDetails m_response;

		public AuthenticationRequired(String responseCode, String responseString, String[][] responseHeaders) {
			m_response = new ResponseDetails(responseCode, responseString, responseHeaders);
		}

		@Override
		public String getToken() {
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public AuthenticationResultType getResultType() {
			return AuthenticationResultType.REQUIRE_AUTHENTICATION;
		}

		@Override
		public ResponseDetails getResponseDetails() {
			return m_response;
		}

	}

	public static AuthenticationResult createNegotiateResult(String responseCode, String responseString, String[][] responseHeaders) {
		return new Negotiate(responseCode, responseString, responseHeaders);
	}

	/**
	 * Same shape as AuthenticationRequired; only the reported result type differs.
	 */
	private static class Negotiate implements AuthenticationResult {
		private final ResponseDetails m_response;

		public Negotiate(String responseCode, String responseString, String[][] responseHeaders) {
			m_response = new ResponseDetails(responseCode, responseString, responseHeaders);
		}

		@Override
		public String getToken() {
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public AuthenticationResultType getResultType() {
			return AuthenticationResultType.PERFORM_CONNECTION_BASED_HANDSHAKE;
		}

		@Override
		public ResponseDetails getResponseDetails() {
			return m_response;
		}
	}

	private final static class SuccessfulAuthentication implements AuthenticationResult {
		private final String m_encodeBuffer;

		public SuccessfulAuthentication(String encodeBuffer) {
			m_encodeBuffer = encodeBuffer;
		}

		@Override
		public AuthenticationResultType getResultType() {
			// The type is derived from the token: null gives SUCCESSFUL and any non-null token
			// gives SUCCESSFUL_WITH_TOKEN.
			return m_encodeBuffer == null ? AuthenticationResultType.SUCCESSFUL : AuthenticationResultType.SUCCESSFUL_WITH_TOKEN;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public ResponseDetails getResponseDetails() {
			return null;
		}
		
		@Override
		public String getToken() {
			return m_encodeBuffer;
		}
	}
}
