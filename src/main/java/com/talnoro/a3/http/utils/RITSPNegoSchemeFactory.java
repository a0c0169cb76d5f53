/*
 * HttpClient 5 auth scheme factory whose create ignores the context and returns a new
 * RITKerberosScheme sharing the KerberosSettings given at construction.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3utils.kerberos.KerberosSettings;

import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.core5.http.protocol.HttpContext;

public class RITSPNegoSchemeFactory implements AuthSchemeFactory 
{
	private final KerberosSettings settings;

	public RITSPNegoSchemeFactory(KerberosSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public AuthScheme create(HttpContext context) {
		return new RITKerberosScheme(settings);
	}
}
