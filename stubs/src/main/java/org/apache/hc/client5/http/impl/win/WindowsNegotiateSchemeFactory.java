// Stand-in for httpclient5-win's Windows Negotiate scheme factory (not served by the registry for httpclient5 5.4).
package org.apache.hc.client5.http.impl.win;

import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.core5.http.protocol.HttpContext;

/**
 * The real factory builds a scheme over the Windows SSPI through JNA, which exists only on
 * Windows; this one reports that native Negotiate is unavailable.
 */
public class WindowsNegotiateSchemeFactory implements AuthSchemeFactory {

	private final String servicePrincipalName;

	public WindowsNegotiateSchemeFactory(String servicePrincipalName) {
		this.servicePrincipalName = servicePrincipalName;
	}

	@Override
	public AuthScheme create(HttpContext context) {
		throw new UnsupportedOperationException("Windows native Negotiate authentication is not available"
				+ (servicePrincipalName == null ? "" : " for " + servicePrincipalName));
	}
}
