/*
 * Wraps an Apache Commons HttpClient 3 client behind the ApacheHttpClient interface. Each
 * constructor builds one client on a multi-threaded connection manager, sets its per-host
 * connection limit, optional local bind address and proxy, optionally attaches SSL, and then
 * installs target credentials. execute creates a new method object for every attempt, sets its
 * protocol version, runs it and follows redirects itself, stopping when a Location URL repeats.
 * POST and PUT bodies go through multipart and hex transforms before becoming byte or string
 * entities, and that step may write a Content-Type into the caller's header map before headers are
 * copied onto the request.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.ssl.SSLProtocolSocketFactory;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.http.ApacheHttpClient;
import com.talnoro.utils.http.ApacheHttpClient3Response;
import com.talnoro.utils.http.ApacheHttpClientResponse;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;

public class ApacheHttpClient3 implements ApacheHttpClient {
	/**
	 * Holds the limits, virtual host, proxy and credential values read while building the client.
	 */
	private final HttpClientSettings clientSettings;
	/**
	 * Target host, used as the NTLM workstation name for target credentials and, IDN-encoded, as
	 * the SSL host name.
	 */
	private final String host;
	/**
	 * One client shared by every execute call, so the timeout setters change all later requests.
	 */
	private final HttpClient client;

	public ApacheHttpClient3(final HttpClientSettings settings, final String host) throws GHException {
		this.clientSettings = settings;
		this.host = host;

		this.client = createMultiThreadedClient();
		configureAuthentication(this.client);
	}

	public ApacheHttpClient3(final HttpClientSettings settings, final String host, final int port, final SslSettings sslSettings, final AuthenticationManager authManager) throws GHException {
		this.clientSettings = settings;
		this.host = host;

		this.client = createMultiThreadedClient();
		// SSL is attached after the proxy setup inside createMultiThreadedClient and before
		// credentials; a GHException from SSL validation aborts construction.
		processSSL(this.client, sslSettings, authManager, port);
		configureAuthentication(this.client);
	}

	@Override
	public void setConnectionTimeout(final int timeoutMillis) {
		this.client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, new Integer(timeoutMillis));
	}

	@Override
	public void setSocketTimeout(final int timeoutMillis) {
		this.client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, new Integer(timeoutMillis));
	}

	@Override
	public ApacheHttpClientResponse execute(HTTPMethod methodType, String url,
			HttpProtocolVersion version, Map<String, String> headers,
			Object httpBody, boolean followRedirects, Log log)
			throws GHException, IOException {
		// Seeded with the first URL so a redirect straight back to it ends the loop.
		Set<String> visitedURLs = new HashSet<String>();
		visitedURLs.add(url);

		while (true) {
			final HttpMethod method = createFor(methodType, url, headers, httpBody, log);

			// Any version other than 0.9 and 1.0 is sent as HTTP/1.1.
			switch (version) {
			case Http_0_9:
				method.getParams().setVersion(HttpVersion.HTTP_0_9);
				break;

			case Http_1_0:
				method.getParams().setVersion(HttpVersion.HTTP_1_0);
				break;

			default:
				method.getParams().setVersion(HttpVersion.HTTP_1_1);
				break;
			}

			int statusCode = this.client.executeMethod(method);
			if (followRedirects) {
				url = getLocationHeaderValue(method);
				if (url != null) {
					url = new URI(method.getURI(), url, true).toString();
				}
				// Set.add returns false for a URL already seen, so a redirect cycle returns the
				// last redirect response instead of looping.
				if (url != null && visitedURLs.add(url)) {
					if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
							|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
						// The connection goes back to the pool before the next attempt opens its
						// own.
						method.releaseConnection();
						continue;
					}
					if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY
							|| statusCode == HttpStatus.SC_SEE_OTHER) {
						// For 302 and 303 the retry becomes a GET, which createMethod builds
						// without a body.
						methodType = HTTPMethod.GET;
						method.releaseConnection();
						continue;
					}
				}
			}

			// Reached with followRedirects off, with no Location, with a repeated Location, or
			// with any status other than 301, 302, 303 and 307.
			return new ApacheHttpClient3Response(method);
		}
	}

	private HttpClient createMultiThreadedClient() throws GHException {
		final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = connectionManager.getParams();

		String maxClientConnectionsPerHost = this.clientSettings.getMaxClientConnectionsPerHost();
		if (maxClientConnectionsPerHost == null) {
			// The limit is a string setting, so null and non-numeric text both fail construction;
			// "10" allows ten connections per host.
			throw new GHException("Maximum client connections per host is null");
		}

		final Integer maxConns;
		try {
			maxConns = Integer.parseInt(maxClientConnectionsPerHost);
		} catch (NumberFormatException e) {
			throw new GHException(
					"Maximum client connections per host '" + maxClientConnectionsPerHost + "' is not a number");
		}

		params.setDefaultMaxConnectionsPerHost(maxConns);
		connectionManager.setParams(params);

		final HttpClient httpClient = new HttpClient(connectionManager);

		final String virtualHostName = this.clientSettings.getVirtualHostName();
		// An empty or null virtual host name leaves the local address to the platform; otherwise
		// the name is resolved and outgoing connections bind to it.
		if (virtualHostName != null && virtualHostName.length() > 0) {
			try {
				InetAddress ia = InetAddress.getByName(virtualHostName);
				httpClient.getHostConfiguration().setLocalAddress(ia);
			} catch (UnknownHostException uhe) {
				throw new GHException(uhe.getMessage());
			}
		}

		this.configureProxySettings(httpClient);
		return httpClient;
	}

	private void configureAuthentication(final HttpClient httpClient) {
		// Credentials apply to any host and realm, with the target host as workstation and the
		// configured domain.
		if (this.clientSettings.getCredentialsType() != HTTPCredentials.NONE) {
			final Credentials defaultcreds =
				new NTCredentials(this.clientSettings.getUsernameCredentials(),
						          this.clientSettings.getPasswordCredentials(),
						          this.host,
						          this.clientSettings.getDomainCredentials());

			httpClient.getState().setCredentials(AuthScope.ANY, defaultcreds);

			final List<String> authPrefs = new ArrayList<String>();

			switch (this.clientSettings.getCredentialsType()) {
			case BASIC:
				// Preemptive mode sends Basic credentials on the first request without waiting for
				// a challenge.
				httpClient.getParams().setAuthenticationPreemptive(true);
				authPrefs.add("Basic");
				break;

			case NTLM:
				authPrefs.add("NTLM");
				break;

			case DIGEST:
				authPrefs.add("Digest");
				break;

			case ALL:
				// For ALL the schemes are tried in the order Basic, Digest, NTLM.
				authPrefs.add("Basic");
				authPrefs.add("Digest");
				authPrefs.add("NTLM");
				break;

			default:
				break;
			}
			// Types without a case still get an empty priority list here.
			httpClient.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
		}
	}

	private void configureProxySettings(final HttpClient client) {
		if (this.clientSettings.isUseProxy()) {

			// The proxy host is IDN-encoded both here and in the credential scope below so the two
			// match.
			client.getHostConfiguration().setProxy(IDNUtils.encodeHost(this.clientSettings.getProxyHostName()),
					this.clientSettings.getProxyPortInt());

			// A non-empty NTLM domain selects NTLM proxy credentials; otherwise plain username and
			// password are used.
			if (this.clientSettings.getNTLMDomain() != null && this.clientSettings.getNTLMDomain().length() > 0) {
				client.getState().setProxyCredentials(new AuthScope(IDNUtils.encodeHost(this.clientSettings.getProxyHostName()), this.clientSettings.getProxyPortInt(), AuthScope.ANY_REALM),
						new NTCredentials(this.clientSettings.getProxyUsername(), this.clientSettings.getProxyPassword(),
								this.clientSettings.getProxyHostName(), this.clientSettings.getNTLMDomain()));
			} else {
				client.getState().setProxyCredentials(new AuthScope(IDNUtils.encodeHost(this.clientSettings.getProxyHostName()), this.clientSettings.getProxyPortInt(),
						AuthScope.ANY_REALM), new UsernamePasswordCredentials(
						this.clientSettings.getProxyUsername(), this.clientSettings.getProxyPassword()));
			}
		}
	}

	private void processSSL(final HttpClient client, final SslSettings sslSettings, final AuthenticationManager authManager, final int port) throws GHException {
		// The encoded host name is used for the socket factory and for registering it with the
		// client on the given port.
		final String hostName = IDNUtils.encodeHost(this.host);
		final SSLProtocolSocketFactory socketFactory = SslSettingsUtils.createSSLProtocolSocketFactory(authManager, sslSettings, hostName);
		SSLUtils.addSSLtoClient(socketFactory, client, hostName, port);

		// Validation runs after the factory is attached, so a failure here surfaces as a
		// GHException from the constructor.
		final SslSettingsValidation sslValidation = SslSettingsValidation.validate(authManager, sslSettings);
		if (!sslValidation.clientSettingsValid()) {
			throw new GHException("Invalid SSL Client settings");
		}
	}

	private static String getLocationHeaderValue(final HttpMethod method) {
		// Only the first matching header value is used; no header gives null, which execute treats
		// as no redirect.
		final Header locationHeader = method.getResponseHeader("location");
		if (locationHeader != null) {
			return locationHeader.getValue();
		}
		return null;
	}

	private static HttpMethod createFor(final HTTPMethod methodType, final String url, final Map<String, String> headers, final Object httpBody, final Log log) throws GHException {

		// The body is built before headers are copied because building it can add a Content-Type
		// to the headers map.
		HttpMethod method = createMethod(methodType, url, headers, httpBody, log);
		method = addHeaders(method, headers);

		// Never let the client switch methods.
		// We do that on our own if needed for not-so-standard stuff like 301
		// or 303.
		method.setFollowRedirects(false); 
		return method;
	}

	private static HttpMethod createMethod(final HTTPMethod methodType, final String url, final Map<String, String> headers, final Object httpBody, final Log log) throws GHException {

		// Only these six methods are supported; any other type fails with a GHException.
		switch (methodType) {
		case GET:
			return new GetMethod(url);

		case POST:
			return addBody(new PostMethod(url), headers, httpBody, log);

		case HEAD:
			return new HeadMethod(url);

		case OPTIONS:
			return new OptionsMethod(url);

		case PUT:
			return addBody(new PutMethod(url), headers, httpBody, log);

		case DELETE:
			return new DeleteMethod(url);

		default:
			throw new GHException(HTTPUtils.getMessageForUnsupportedHttpMethod(methodType));
		}
	}

	private static HttpMethod addBody(EntityEnclosingMethod method, final Map<String, String> headers, final Object httpBody, final Log log) throws GHException {
		if (httpBody == null) {
			// A null body is an IllegalStateException rather than a GHException, so POST and PUT
			// always need a body object.
			throw new IllegalStateException(HTTPUtils.getMessageForHttpMethodRequiresBody(method.getName()));
		}

		method.setRequestEntity(createRequestEntity(headers, httpBody, log));
		// Chunked transfer is chosen from the caller's headers, not from the body size.
		method.setContentChunked(HTTPUtils.isContentChunked(headers));

		return method;
	}

	private static HttpMethod addHeaders(final HttpMethod method, final Map<String, ? extends String> headers) {
		for (final Map.Entry<String, ? extends String> entry : headers.entrySet()) {
			// Entries with an empty name or a null value are skipped.
			if (entry.getKey().length() > 0 && entry.getValue() != null) {
				method.addRequestHeader(entry.getKey(), entry.getValue());
			}
		}
		return method;
	}

	private static RequestEntity createRequestEntity(final Map<String, String> headers, final Object httpBody, final Log log) throws GHException {
		// Both variables refer to the same map; the wildcard types separate helpers that add
		// headers from those that only read them.
		Map<String, ? super String> writeableHeader = headers;
		Map<String, ? extends String> readOnlyHeaders = headers;

		// The multipart transform runs first and may rewrite headers; hex recoding then sees its
		// result.
		Object body = HTTPUtils.transformMultipartMIME(writeableHeader, httpBody);
		body = HTTPUtils.recodeHexBody(readOnlyHeaders, body);

		if (body instanceof byte[]) {
			final byte[] bytes = (byte[]) body;
			// The byte array is passed as is for the encoding check.
			HttpUtils.checkContentEncoding(log, headers, Providers.of(bytes));
			return new ByteArrayRequestEntity(bytes);
		}
		else {
			// Any non-byte body is treated as text.
			final String content = (String) body;

			final PairValue<String, String> pair = HTTPUtils.getContentTypeWithCharset(readOnlyHeaders, content);
			final String charset = pair.getSecond();

			// Update the header with the chosen content type
			HTTPUtils.addContentTypeHeader(writeableHeader, pair.getFirst(), charset);

			final StringRequestEntity entity;
			try {
				// When no charset was chosen the header is written without one, but the entity
				// encodes with ISO-8859-1.
				entity = new StringRequestEntity(content, pair.getFirst(), charset != null ? charset : "ISO-8859-1");
			}
			catch (final UnsupportedEncodingException e) {
				throw new GHException(HTTPUtils.getMessageForUnsupportedCharsetOnPublish(charset), e);
			}

			// The provider encodes lazily, so bytes are produced only if the check asks for them.
			HttpUtils.checkContentEncoding(log, headers, new Provider<byte[]>() {
				@Override
				public byte[] get() {
					String charset = entity.getCharset();
					String content = entity.getContent();
	
					if (charset == null) {
						// A null entity charset falls back to the platform default encoding.
						return content.getBytes();
					}
					try {
						return content.getBytes(charset);
					}
					catch (final UnsupportedEncodingException e) {
						// The entity constructor already accepted this charset, so failing here is
						// treated as impossible.
						throw new AssertionError(e);
					}
				}
			});

			return entity;
		}
	}
}
