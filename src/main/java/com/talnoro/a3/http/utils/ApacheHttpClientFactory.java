/*
 * Builds Apache-based HTTP clients: both overloads construct an ApacheHttpClient4 from the same
 * client settings, target host, resource name extractor and proxy settings, and return it through
 * the ApacheHttpClient type.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.proxyextension.HttpProxySettings;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.http.ApacheHttpClient;
import com.talnoro.utils.throwable.GHException;

import java.util.function.UnaryOperator;

public class ApacheHttpClientFactory
{
	public static ApacheHttpClient create( final HttpClientSettings httpClientSettings, final String targetHost, final UnaryOperator<String> resourceNameExtractor, final HttpProxySettings proxySettings ) throws GHException
	{
		return new ApacheHttpClient4( httpClientSettings, targetHost, resourceNameExtractor, proxySettings );
	}
	
	/**
	 * Like the overload above, but also passes SSL settings and an authentication manager to the
	 * client; the shorter overload leaves both out.
	 */
	public static ApacheHttpClient create( final HttpClientSettings httpClientSettings, final String targetHost, final UnaryOperator<String> resourceNameExtractor, final HttpProxySettings proxySettings, SslSettings sslSettings, AuthenticationManager authenticationManager ) throws GHException
	{
		return new ApacheHttpClient4( httpClientSettings, targetHost, resourceNameExtractor, proxySettings, sslSettings, authenticationManager );
	}
}
