// Stand-in for the host product's Windows credentials provider.
package com.talnoro.ghtester.rqm.common;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.core5.http.protocol.HttpContext;

/** Answers the logged-on Windows user's credentials, as the wrapped provider finds them. */
public class WindowsCredentialsProvider implements CredentialsProvider {

	private final CredentialsProvider delegate;

	public WindowsCredentialsProvider(CredentialsProvider delegate) {
		this.delegate = delegate;
	}

	@Override
	public Credentials getCredentials(AuthScope authScope, HttpContext context) {
		return delegate.getCredentials(authScope, context);
	}
}
