/*
 * Wraps an Apache HttpClient 5 classic client to send HTTP requests with optional proxying, SSL
 * socket factories, Basic/Digest/NTLM credentials, Kerberos (SSO through the Windows Negotiate
 * scheme or a JAAS login) and OAuth bearer tokens. The constructors decide the Kerberos mode
 * first, then fill one HttpClientBuilder and one RequestConfig.Builder with pool, proxy,
 * authentication and cookie settings. The client itself is built on first use. Each execute call
 * may add an OAuth Authorization header and may run inside a JAAS login. It then builds the
 * request from the URL, body and headers and follows redirects by hand. Bodies pass through
 * multipart, hex and compression transforms before becoming entities.
 */
package com.talnoro.a3.http.utils;

import static com.talnoro.ssl.SslSettingsUtils.createClientContext;
import static com.talnoro.utils.http.HTTPCredentials.ALL;
import static com.talnoro.utils.http.HTTPCredentials.BASIC;
import static com.talnoro.utils.http.HTTPCredentials.NONE;
import static com.talnoro.utils.http.HTTPCredentials.SPNEGO;
import static com.talnoro.utils.http.HTTPMethod.DELETE;
import static com.talnoro.utils.http.HTTPMethod.GET;
import static com.talnoro.utils.http.HTTPMethod.HEAD;
import static com.talnoro.utils.http.HTTPMethod.OPTIONS;
import static com.talnoro.utils.http.HTTPMethod.POST;
import static com.talnoro.utils.http.HTTPMethod.TRACE;
import static com.talnoro.utils.http.HTTPUtils.doCompressionEncoding;
import static com.talnoro.utils.http.HTTPUtils.recodeHexBody;
import static com.talnoro.utils.http.HTTPUtils.transformMultipartMIME;
import static com.talnoro.utils.net.IDNUtils.encodeHost;

import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.proxyextension.HttpProxySettings;
import com.talnoro.ghtester.rqm.common.WindowsCredentialsProvider;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.Providers;
import com.talnoro.oauth.OAuthAccessToken;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.ApacheHttpClient;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.spi.common.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.hc.client5.http.auth.AuthCache;
import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.auth.SPNegoSchemeFactory;
import org.apache.hc.client5.http.impl.auth.SystemDefaultCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.impl.win.WindowsNegotiateSchemeFactory;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpVersion;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.config.Lookup;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.entity.AbstractHttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.http.message.BasicHttpRequest;
import org.apache.hc.core5.util.Timeout;

/**
 * Every configuration step writes into clientBuilder and requestConfigBuilder, which the first
 * getClient call turns into the client.
 */
@SuppressWarnings("deprecation") public class ApacheHttpClient4 implements ApacheHttpClient {

	private final HttpClientSettings clientSettings;
	private final String host;
	/**
	 * Null until the first request, then built by getClient and reused for every later request.
	 */
	private CloseableHttpClient client;
	private final HttpClientBuilder clientBuilder;
	private final RequestConfig.Builder requestConfigBuilder;
	/**
	 * True only for SPNEGO with Kerberos enabled and not SSO; sends every request through
	 * executeKerberos and skips the virtual-host route planner.
	 */
	private boolean isJaasLogin = false;
	/**
	 * True for SPNEGO with Kerberos SSO enabled; selects a builder that reads system properties,
	 * the Windows Negotiate scheme and relaxed cookies.
	 */
	private boolean isKerberosSSO = false;
	/**
	 * Set only in JAAS mode; holds the krb5 and JAAS config paths that are swapped into system
	 * properties around each login.
	 */
	private KerberosSystemPropertyHandler kerberosPropsHandler;
	/**
	 * Stays null unless preemptive Basic auth is configured for BASIC or ALL credentials; it is
	 * then passed with each non-OAuth request.
	 */
	private HttpClientContext clientContext;
	private final OAuthAccessToken accessToken = new OAuthAccessToken();
	/**
	 * Applied only to the OAuth token endpoint before that endpoint is requested.
	 */
	private final UnaryOperator<String> urlResolver;
	private final HttpProxySettings proxySettings;
	// One provider holds both the proxy's and the target's credentials.
	private final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

	/**
	 * Reads isKerberosSSO, so it must run after setupKerberosConfiguration. Boolean.valueOf is
	 * true only for "true" in any case, so cookies are ignored by default and kept only when the
	 * property holds another value, such as "false".
	 */
	private void configureCookiePolicy() {
		if (isKerberosSSO) {
			requestConfigBuilder.setCookieSpec("relaxed");
			Logger.getLogger(getClass().getName()).warning("Using standard cookie specs with Kerberos SSO.");

		} else if (Boolean.valueOf(System.getProperty("greenhat.http.transport.ignoreCookies", Boolean.toString(true)))) {
			requestConfigBuilder.setCookieSpec("ignore");
		} else {
			Logger.getLogger(getClass().getName()).warning("Not ignoring cookies");
		}
	}

	/**
	 * Uses a connection manager with the library's default socket factories. The order of steps
	 * matters: setupKerberosConfiguration sets the flags that are read when choosing the builder,
	 * planning routes, configuring authentication and picking the cookie policy.
	 */
	public ApacheHttpClient4(final HttpClientSettings settings, final String host,
			final UnaryOperator<String> urlResolver, final HttpProxySettings proxySettings) throws GHException {
		this.requestConfigBuilder = RequestConfig.custom();
		this.clientSettings = settings;
		this.proxySettings = proxySettings;

		setupKerberosConfiguration(clientSettings);

		this.host = host;
		if (isKerberosSSO) {
			// In SSO mode the builder also takes its defaults from JVM system properties.
			this.clientBuilder = HttpClients.custom().useSystemProperties();
		} else {
			this.clientBuilder = HttpClients.custom();
		}

		// Proxy credentials go into credentialsProvider here, before configureAuthentication adds
		// the target's credentials to the same provider.
		configureConnectionManager(clientBuilder, requestConfigBuilder, new PoolingHttpClientConnectionManager());
		configureAuthentication(clientBuilder, requestConfigBuilder);
		configureCookiePolicy();
		this.urlResolver = urlResolver;
	}

	/**
	 * Same steps as the other constructor, except that the pool uses a socket factory registry
	 * whose https factory wraps an SSLContext built from sslSettings and authManager. Invalid SSL
	 * client settings make construction fail with a GHException.
	 */
	public ApacheHttpClient4(final HttpClientSettings settings, final String host,
			final UnaryOperator<String> urlResolver, final HttpProxySettings proxySettings, SslSettings sslSettings,
			AuthenticationManager authManager) throws GHException {

		this.requestConfigBuilder = RequestConfig.custom();
		this.clientSettings = settings;
		this.proxySettings = proxySettings;

		setupKerberosConfiguration(clientSettings);

		this.host = host;

		if (isKerberosSSO) {
			this.clientBuilder = HttpClients.custom().useSystemProperties();
		} else {
			this.clientBuilder = HttpClients.custom();
		}
		Registry<ConnectionSocketFactory> registry = processSSL(sslSettings, authManager);
		
		configureConnectionManager(clientBuilder, requestConfigBuilder, new PoolingHttpClientConnectionManager(registry));
		configureAuthentication(clientBuilder, requestConfigBuilder);
		configureCookiePolicy();
		this.urlResolver = urlResolver;
	}
	
	/**
	 * Stored in the request config builder, which getClient freezes on the first request, so a
	 * later call does not change the timeouts of a client that is already built.
	 */
	@Override
	public void setConnectionTimeout(final int timeoutMillis) {
		 requestConfigBuilder.setConnectTimeout(Timeout.ofMilliseconds(timeoutMillis));
	}

	@Override
	public void setSocketTimeout(final int timeoutMillis) {
		// Sets the response (socket read) timeout; like the connect timeout, it must be set before
		// the first request to take effect.
		requestConfigBuilder.setResponseTimeout(Timeout.ofMilliseconds(timeoutMillis));
	}

	/**
	 * OAuth applies when the OAuth settings are enabled or when the credentials type is OAUTH2.
	 * The headers map is changed in place: it receives the Authorization header here and is later
	 * passed to the body and header steps of createFor.
	 */
	@Override
	public CloseableHttpResponse execute(final HTTPMethod method, final String location,
			final HttpProtocolVersion version, final Map<String, String> headers, final Object httpBody,
			final boolean followRedirects, final Log log
			) throws GHException, IOException {
		
		// set the Authorization header with the OAuth token if necessary
		final boolean useOuath = clientSettings.getOauthSettings().isEnabled()
				|| clientSettings.getCredentialsType() == HTTPCredentials.OAUTH2;
		if (useOuath) {
			// getToken receives a callback that posts to the resolved token endpoint with the
			// headers and body it is handed and returns the response body as a string. Any status
			// other than 200 makes the refresh fail.
			headers.put("Authorization",
					accessToken.getToken((h, b) -> {
						// request a token from the token endpoint and return the response body
						try (CloseableHttpResponse response = execute(POST,
								urlResolver.apply(clientSettings.getOauthSettings().getTokenEndpoint()),
								version, h, b, followRedirects, log, clientContext)) {
							if (response.getCode() != 200) {
								throw new GHException("Failed to refresh access token: " + response);
							}
							try {
								return EntityUtils.toString(response.getEntity());
							} catch (final ParseException e) {
								throw new GHException("Failed to refresh access token: " + e.getMessage());
							}
						} catch (final Throwable t) {
							// The callback cannot declare checked exceptions, so GHException,
							// IOException and others are rethrown through sneakyThrow as they are.
							throw sneakyThrow(t);
						}
					}, clientSettings.getOauthSettings()));
		}

		// With OAuth, null is passed instead of the preemptive Basic context, so no preemptive
		// Basic header is added next to the bearer token.
		return execute(method, location, version, headers, httpBody, followRedirects, log, useOuath ? null : clientContext);
	}
	
	/**
	 * In JAAS mode the given context is not used, because executeKerberos always passes null to
	 * doExecute.
	 */
	private CloseableHttpResponse execute(final HTTPMethod method, final String location,
			final HttpProtocolVersion version, final Map<String, String> headers, final Object httpBody,
			final boolean followRedirects, final Log log, final HttpClientContext context 
			) throws GHException, IOException {
		if (isJaasLogin) {
			return executeKerberos(method, location, version, headers, httpBody, followRedirects, log);
		} else {
			return doExecute(method, location, version, headers, httpBody, followRedirects, log, context);
		}
	}

	/**
	 * Logs in again on every call, with the configured principal and password under the JAAS entry
	 * "KrbLogin". It then runs doExecute as the logged-in Subject, so the Negotiate scheme works
	 * under that login.
	 */
	private CloseableHttpResponse executeKerberos(final HTTPMethod method, final String location,
			final HttpProtocolVersion version, final Map<String, String> headers, final Object httpBody,
			final boolean followRedirects, final Log log) throws GHException {
		LoginContext loginCOntext;
		final KerberosSettings settings = clientSettings.getKerberosSettings();
		try {
			// The Kerberos and JAAS config properties are JVM-wide. They are set just before login
			// and restored in the finally block whether login or the request succeeds or fails.
			if (this.kerberosPropsHandler != null) {
				this.kerberosPropsHandler.setSystemProperties();
			}
			loginCOntext = new LoginContext("KrbLogin", new KerberosCallbackHandler(settings.getPrincipal(), settings.getPassword()));
			loginCOntext.login();

			// PrivilegedAction.run cannot throw checked exceptions, so a GHException or
			// IOException is returned as the second half of the pair, with a null response.
			final PrivilegedAction<PairValue<CloseableHttpResponse, Throwable>> sendAction = new PrivilegedAction<PairValue<CloseableHttpResponse, Throwable>>() {
				@Override
				public PairValue<CloseableHttpResponse, Throwable> run() {
					Throwable error;
					try {
						final CloseableHttpResponse response = doExecute(method, location, version, headers, httpBody,
								followRedirects, log, null);
						return PairValue.of(response, null);
					} catch (final GHException e) {
						error = e;
					} catch (final IOException e) {
						error = e;
					}
					return PairValue.of(null, error);
				}
			};
			final PairValue<CloseableHttpResponse, Throwable> respone = Subject.doAs(loginCOntext.getSubject(), sendAction);
			if (respone.getSecond() != null) {
				// Any failure inside the action, IOException included, is wrapped in a
				// GHException, so no checked IOException leaves this method.
				throw new GHException("An error occurred while handling the HTTP method execution.", respone.getSecond());
			}
			return respone.getFirst();
		} catch (final LoginException e) {
			throw new GHException("JAAS Login failed:" + e.getMessage(), e);
		} finally {
			if (this.kerberosPropsHandler != null) {
				this.kerberosPropsHandler.resetSystemProperties();
			}
		}
	}

	/**
	 * Executes the request. The client's own redirect handling is disabled, so when requested the redirects are
	 * followed here, stopping at the first location that has already been visited.
	 */
	private CloseableHttpResponse doExecute(final HTTPMethod method, final String location,
			final HttpProtocolVersion version, final Map<String, String> headers, final Object httpBody,
			final boolean followRedirects, final Log log, final HttpClientContext context) throws GHException, IOException {
		// The set starts with the original location, so a redirect straight back to it ends the
		// loop. For example, if A answers 302 to B and B answers 302 to A, the client sends A,
		// then GET B, and returns B's 302 response.
		final Set<String> visitedURLs = new HashSet<>();

		visitedURLs.add(location);
		String url = location;
		HTTPMethod requestMethod = method;
		CloseableHttpResponse response;
		while (true) {
			final PairValue<HttpHost, HttpRequest> hostAndRequest = createFor(requestMethod, version, url, headers, httpBody, log);
			
			// The cast holds because createFor always builds a BasicClassicHttpRequest.
			response = getClient().execute(hostAndRequest.getFirst(), (ClassicHttpRequest) hostAndRequest.getSecond(), context);
			final int statusCode = response.getCode();
			// Without redirect following, the first response is returned as it is, whatever its
			// status.
			if (!followRedirects) {
				return response;
			}

			// Any response with a Location header yields a next URL, not only 3xx responses; null
			// means there was no header.
			url = getLocationHeaderValue(response, url);
			// Set.add returns false for a URL already seen, which stops a redirect cycle and
			// returns the response that pointed back.
			if (url == null || !visitedURLs.add(url)) {
				return response;
			}

			// 301 and 307 repeat the same method, headers and body at the new URL. The previous
			// response is consumed and closed first, so its pooled connection is freed.
			if (statusCode == 301 || statusCode == 307) {
				releaseConnection(response);
				continue; // keep the method the same
			} else if (statusCode == 302 || statusCode == 303) {
				// 302 and 303 switch to GET; createFor still attaches the original body if it is
				// non-null and not an empty string.
				requestMethod = GET; // 'change the method to a get'
				releaseConnection(response);
			} else {
				// Other statuses that carry a Location, such as 201, end the loop and return that
				// response without releasing it.
				break;
			}
		}

		return response;
	}

	/**
	 * Reads the rest of the entity so the connection can return to the pool, then closes the
	 * response. IO errors are ignored because the response is being discarded.
	 */
	private static void releaseConnection(final CloseableHttpResponse response) {
		try {
			EntityUtils.consume(response.getEntity());
			response.close();
		} catch (final IOException e) {
			// ignore
		}
	}

	/**
	 * Returns the builder it was given, after setting the pool, retries, route planner, proxy and
	 * redirect options.
	 */
	private HttpClientBuilder configureConnectionManager(final HttpClientBuilder builder,
			final RequestConfig.Builder requestConfigBuilder, final PoolingHttpClientConnectionManager connectionManager) throws GHException {
		final String maxClientConnectionsPerHost = clientSettings.getMaxClientConnectionsPerHost();
		if (maxClientConnectionsPerHost == null) {
			throw new GHException("Maximum client connections per host is null");
		}

		Integer maxConns;
		try {
			// For example, "5" allows 5 connections per route and 5 in total. A value that does
			// not parse, such as "five", makes construction fail.
			maxConns = Integer.parseInt(maxClientConnectionsPerHost);
		} catch (final NumberFormatException e) {
			throw new GHException("Maximum client connections per host '" + maxClientConnectionsPerHost
					+ "' is not a number");
		}
		
		connectionManager.setDefaultMaxPerRoute(maxConns);
		connectionManager.setMaxTotal(maxConns);
		

		builder.setConnectionManager(connectionManager);
		builder.disableAutomaticRetries();

		final String virtualHostName = clientSettings.getVirtualHostName();
		// The virtual host is resolved once, at construction, and becomes the route planner's
		// proxy address for every request. It is skipped in JAAS mode and when the name is empty,
		// and an unknown name makes construction fail.
		if (!isJaasLogin && ((virtualHostName != null) && (virtualHostName.length() > 0))) {
			try {
				final InetAddress ia = InetAddress.getByName(virtualHostName);
				final DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(new HttpHost(ia));
				builder.setRoutePlanner(routePlanner);
			} catch (final UnknownHostException uhe) {
				throw new GHException(uhe.getMessage());
			}
		}

		configureProxySettings(builder);

		// redirects are followed by doExecute when requested
		builder.disableRedirectHandling();

		return builder;
	}

	/**
	 * Set up system properties and config for Kerberos.
	 * In HTTP, this is handled by a JAVA API LoginContext.
	 */
	private void setupKerberosConfiguration(HttpClientSettings httpSettings) throws GHException {

		// Only SPNEGO with enabled Kerberos settings changes anything; otherwise both flags stay
		// false and no property handler is created.
		final KerberosSettings settings = httpSettings.getKerberosSettings();
		if (httpSettings.getCredentialsType() == SPNEGO && settings != null && settings.isEnabled()) {
			this.isKerberosSSO = settings.isSSO();
			// SSO needs neither a config file nor a JAAS login, so it leaves isJaasLogin false and
			// kerberosPropsHandler null.
			if (isKerberosSSO) {
				return;
			}
			this.isJaasLogin = !isKerberosSSO;

			// Kerberos 5 config
			final String configPath;
			// A custom setup writes a krb5 config from the realm and KDC and uses its path;
			// otherwise the configured file location is used.
			if (settings.isCustom()) {
				final HttpKerberosConfigGenerator generator = new HttpKerberosConfigGenerator(settings.getRealm(), settings.getKDC());
				configPath = generator.getConfigFilePath();
			} else {
				configPath = settings.getLocation();
			}

			// JAAS format
			final String loginConfig = HttpKerberosConfigGenerator.generateJaasConfigFile();

			// Only the paths are stored here; the system properties change only while
			// executeKerberos runs.
			this.kerberosPropsHandler = new KerberosSystemPropertyHandler(configPath, loginConfig);
		}

	}

	/**
	 * For non-SPNEGO types it adds the target's credentials to credentialsProvider, which may
	 * already hold proxy credentials, and sets that provider as the builder default again. It must
	 * therefore run after configureConnectionManager.
	 */
	private void configureAuthentication(final HttpClientBuilder builder, final RequestConfig.Builder requestConfigBuilder)   {
		if (clientSettings.getCredentialsType() != NONE) {
			if (clientSettings.getCredentialsType() == SPNEGO) {
				// SSO registers only the Windows Negotiate scheme and a provider built on the
				// system default credentials; the user name and password from the settings are not
				// used.
				if (isKerberosSSO) {
					CredentialsProvider credsProvider = new BasicCredentialsProvider();
					final RegistryBuilder<AuthSchemeFactory> authSchemeRegistryBuilder = RegistryBuilder.create();
					authSchemeRegistryBuilder.register("Negotiate", new WindowsNegotiateSchemeFactory(null));
					Lookup<AuthSchemeFactory> authSchemeRegistry = authSchemeRegistryBuilder.build();
					builder.setDefaultAuthSchemeRegistry(authSchemeRegistry);
					credsProvider = new WindowsCredentialsProvider(new SystemDefaultCredentialsProvider());
					builder.setDefaultCredentialsProvider(credsProvider);

				} else if (isJaasLogin) {
					// empty credentials, so that the client picks up its auth credentials from
					// our JAAS login
					final Credentials useJaasCreds = new Credentials() {

						@Override
						public Principal getUserPrincipal() {
							return null;
						}

						@Override
						public char[] getPassword() {
							return null;
						}
					};


					final BasicCredentialsProvider credsProvider = credentialsProvider;

					// AuthScope(null, -1) matches any host and port.
					credsProvider.setCredentials(new AuthScope(null, -1), useJaasCreds);
					// Negotiate is the only scheme registered, so Basic, Digest and NTLM
					// challenges are not answered in JAAS mode.
					final Registry<AuthSchemeFactory> authSchemeRegistry = RegistryBuilder
							.<AuthSchemeFactory>create().register("Negotiate", SPNegoSchemeFactory.DEFAULT).build();

					builder.setDefaultAuthSchemeRegistry(authSchemeRegistry).setDefaultCredentialsProvider(credsProvider);
				}

				// SPNEGO with Kerberos disabled reaches this return with no credentials and no
				// scheme preferences set.
				return;
			}

			// Every type other than NONE and SPNEGO reaches this point, OAUTH2 included, so the
			// user name and password must be non-null here.
			final Credentials defaultcreds = new NTCredentials(clientSettings.getUsernameCredentials(), clientSettings
					.getPasswordCredentials().toCharArray(), host, clientSettings.getDomainCredentials());
			// httpclient5's Basic scheme takes only UsernamePasswordCredentials, so the NT form is kept for NTLM.
			credentialsProvider.setCredentials(new AuthScope(null, null, -1, null, "NTLM"), defaultcreds);
			// The any-scope pair serves Basic and Digest, while NTLM challenges match the
			// scheme-specific scope registered above.
			credentialsProvider.setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(clientSettings.getUsernameCredentials(), clientSettings.getPasswordCredentials().toCharArray()));
			builder.setDefaultCredentialsProvider(credentialsProvider);

			// Preemptive sending applies only to BASIC and ALL; DIGEST and NTLM still wait for a
			// challenge.
			if (clientSettings.isPremeptiveBasicAuth() && EnumSet.of(BASIC, ALL).contains(clientSettings.getCredentialsType())) {
				clientContext = HttpClientContext.create();
				clientContext.setCredentialsProvider(credentialsProvider);

				// get ignores the host and returns a new Basic scheme primed with the configured
				// credentials, so every request made with this context carries a Basic header
				// before any challenge. put, remove and clear store nothing.
				clientContext.setAuthCache(new AuthCache() {
					@Override
					public void clear() {
						// no-op
					}

					@Override
					public AuthScheme get(final HttpHost host) {
						final BasicScheme basicScheme = new BasicScheme();
						basicScheme.initPreemptive(new UsernamePasswordCredentials(clientSettings.getUsernameCredentials(),
								clientSettings.getPasswordCredentials().toCharArray()));
						return basicScheme;
					}

					@Override
					public void put(final HttpHost arg0, final AuthScheme arg1) {
						// no-op
					}

					@Override
					public void remove(final HttpHost arg0) {
						// no-op
					}
				});
			}

			// The list sets which schemes the client prefers for target challenges and in what
			// order; for ALL the order is Basic, Digest, NTLM. OAUTH2 and other types leave it
			// empty.
			final List<String> authSchemes = new ArrayList<>();
			switch (clientSettings.getCredentialsType()) {
			case BASIC:
				authSchemes.add("Basic");
				break;
			case DIGEST:
				authSchemes.add("Digest");
				break;
			case NTLM:
				authSchemes.add("NTLM");
				break;
			case ALL:
				authSchemes.add("Basic");
				authSchemes.add("Digest");
				authSchemes.add("NTLM");
				break;
			default:
				break; // Nothing
			}

			requestConfigBuilder.setTargetPreferredAuthSchemes(authSchemes);
		}
	}

	/**
	 * A proxy counts as set only with a non-blank host and a port above 0; createFor also uses
	 * this check to decide whether to send the full URL.
	 */
	private boolean isProxySet() {
		return proxySettings != null && !StringUtils.isBlankOrNull(proxySettings.getHost()) && proxySettings.getPortInt() > 0;
	}

	private void configureProxySettings(final HttpClientBuilder builder) {
		if (!isProxySet()) {
			return;
		}

		// The host is passed through encodeHost here and in both credential scopes, so the scopes
		// name the same host as the proxy HttpHost.
		builder.setProxy(new HttpHost(encodeHost(proxySettings.getHost()), proxySettings.getPortInt()));

		// A non-blank NTLM domain selects NT credentials; otherwise a plain user name and password
		// pair is stored. Both are scoped to the proxy's host and port only.
		if (!StringUtils.isBlankOrNull(proxySettings.getNtlmDomain())) {
			credentialsProvider.setCredentials(
					new AuthScope(encodeHost(proxySettings.getHost()), proxySettings.getPortInt()),
					new NTCredentials(proxySettings.getUsername(), proxySettings.getPassword().toCharArray(), proxySettings.getHost(), proxySettings.getNtlmDomain()));

		} else {
			credentialsProvider.setCredentials(
					new AuthScope(encodeHost(proxySettings.getHost()), proxySettings.getPortInt()),
					new UsernamePasswordCredentials(proxySettings.getUsername(), proxySettings.getPassword().toCharArray()));
		}

		builder.setDefaultCredentialsProvider(credentialsProvider);

		if (proxySettings.disableConnectionKeepAlive()) {
			// A reuse strategy that always answers false closes every connection after its
			// response.
			builder.setConnectionReuseStrategy((req, resp, ctx) -> false);
		}
	}
	
	/**
	 * The SSLContext is built for the encoded target host before validation; invalid client
	 * settings then throw, and no registry is returned.
	 */
	private Registry<ConnectionSocketFactory> processSSL(SslSettings sslSettings, AuthenticationManager authManager) 
			throws GHException 
	{
		
		String hostName = encodeHost(host);
		
		final SSLContext context = createClientContext(authManager, sslSettings, hostName);
		final SslSettingsValidation sslValidation = SslSettingsValidation.validate(authManager, sslSettings);
		if (!sslValidation.clientSettingsValid()) {
			throw new GHException("Invalid SSL Client settings"); //$NON-NLS-1$
		}
		
		// Plain http keeps the default factory; only https uses the configured SSLContext.
		return RegistryBuilder.<ConnectionSocketFactory>create() 
				.register("http", PlainConnectionSocketFactory.INSTANCE) 
				.register("https", new SSLConnectionSocketFactory(context))
				.build();
	}


	/**
	 * Resolves the Location value against the URL just requested, so "next", "/next" and "?q=1"
	 * lead where a browser would go.
	 */
	private static String getLocationHeaderValue(final CloseableHttpResponse response, final String url) throws MalformedURLException {
		final Header locationHeader = response.getFirstHeader("location");
		if (locationHeader != null) {
			return new URL(new URL(url), locationHeader.getValue()).toString();
		} 
		return null;
	}
	
	/**
	 * Splits the URL into the target host and the request URI, decides whether to attach a body,
	 * sets the protocol version and copies the headers.
	 */
	private PairValue<HttpHost, HttpRequest> createFor(final HTTPMethod method, final HttpProtocolVersion version,
			final String url, final Map<String, String> headers, final Object httpBody, final Log log) throws GHException, MalformedURLException {

		// work out the path from the URL.
		final URL parsed = new URL(url);
		// parsed.getPort() is -1 when the URL has no port, which leaves the scheme's default port
		// to the client.
		final HttpHost host = new HttpHost(parsed.getProtocol(), parsed.getHost(), parsed.getPort());
		final String uri;
		if (isProxySet()) {
			uri = url;
		} else {
			uri = parsed.getPath() + (parsed.getQuery() == null ? "" : "?" + parsed.getQuery());
		}
		
		final BasicClassicHttpRequest request;
		// TRACE never gets a body. DELETE, OPTIONS, GET and HEAD get one only when it is non-null
		// and not an empty string. Every other method, such as POST, always goes through addBody,
		// which throws if the body is null.
		if (!method.equals(TRACE) && (!method.equals(DELETE) && !method.equals(OPTIONS) && !method.equals(GET) && !method.equals(HEAD)
				|| (httpBody != null && !"".equals(httpBody)))) {
			request = new BasicClassicHttpRequest(method.name(), uri);
			addBody(request, headers, httpBody, log);
		} else {
			request = new BasicClassicHttpRequest(method.name(), uri);
		}
		// HTTP/1.1 is used for every version other than 0.9 and 1.0.
		switch (version) {
		case Http_0_9:
			request.setVersion(HttpVersion.HTTP_0_9);
			break;
		case Http_1_0:
			request.setVersion(HttpVersion.HTTP_1_0);
			break;
		case Http_1_1:
		default:
			request.setVersion(HttpVersion.HTTP_1_1);
		}

		// Headers are copied after addBody has run, so any changes the body step makes to the map
		// are sent too.
		addHeaders(request, headers);

		return PairValue.of(host, request);
	}

	private static BasicHttpRequest addBody(final BasicClassicHttpRequest request, final Map<String, String> headers, final Object httpBody, final Log log)
			throws GHException {
		// A method that needs a body but has none fails with an IllegalStateException, not a
		// GHException.
		if (httpBody == null) {
			throw new IllegalStateException(HTTPUtils.getMessageForHttpMethodRequiresBody(request.getMethod()));
		}

		// The chunked flag comes from HTTPUtils.isContentChunked over the headers; only byte
		// bodies use it.
		final AbstractHttpEntity httpEntity = createHttpEntity(headers, httpBody, log, HTTPUtils.isContentChunked(headers, true));
		request.setEntity(httpEntity);
		return request;
	}

	private static void addHeaders(final HttpRequest request, final Map<String, ? extends String> headers) {
		for (final Map.Entry<String, ? extends String> entry : headers.entrySet()) {
			// Entries with an empty name or a null value are skipped, and each remaining entry
			// becomes one header.
			if (entry.getKey().length() > 0 && entry.getValue() != null) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}

    /**
     * Create an entity for a message from a body.
     *
     * @param headers
     *          The message headers which may include Content-Type information.
     * @param httpBody
     *          The body of a message. Can be a string or binary.
     * @param log
     *          The log to use for information and error messages. See {@link HttpUtils#checkContentEncoding(Log, Map, Provider)}
     * @param chunked
     *          Whether binary content is sent chunked.
     * @return A non-null http entity. The content type will be as specified in the headers.
     * @throws GHException
     *          If the compression encoding fails or the charset is not supported.
     */
    private static AbstractHttpEntity createHttpEntity(final Map<String, String> headers, final Object httpBody, final Log log, final boolean chunked) throws GHException {
        // The body first passes through the multipart and hex transforms, which may turn it into
        // bytes. Whatever is not a byte array afterwards is treated as a String.
        Object body = transformMultipartMIME(headers, httpBody);
        body = recodeHexBody(headers, body);

        final HttpEntity httpEntity;
        // Byte bodies are compressed as the headers request and sent with the Content-Type header
        // exactly as given.
        if (body instanceof byte[]) {
            byte[] bytes = (byte[])body;
            try {
                bytes = doCompressionEncoding(headers, null, bytes, false);
            } catch (IOException e) {
                throw new GHException("Cannot publish the message as the compression encoding set in the header failed.", e);
            }
            
            HttpUtils.checkContentEncoding(log, headers, Providers.of(bytes));
            return new ByteArrayEntity(bytes, ContentType.parse(headers.get("Content-Type")), chunked);
        }

        // A body that is neither a byte array nor a String makes this cast throw
        // ClassCastException.
        final String content = (String)body;
        final String charset;
        final String contentType;
        // The content type and charset are derived from the headers and content, then passed to
        // addContentTypeHeader together with the headers map.
        final PairValue<String, String> pair = HTTPUtils.getContentTypeWithCharset(headers, content);
        contentType = pair.getFirst();        
        charset = pair.getSecond();
        HTTPUtils.addContentTypeHeader(headers, contentType, charset);

        final String encoding;
        // Without a charset the text is encoded as ISO-8859-1, so a body of "é" becomes the single
        // byte 0xE9.
        if (charset == null) {
            encoding = "ISO-8859-1";
        } else {
            encoding = charset;
        }

        byte[] bytes;
        try {
            bytes = content.getBytes(encoding);
            
            // With a compression encoding header, the encoded bytes are compressed and sent with
            // the Content-Type header. Otherwise the original string is sent, with the chosen
            // charset attached to its content type.
            if (HTTPUtils.headerContainsCompressionEncoding(headers)){
            	try {
					bytes = doCompressionEncoding(headers, null, bytes, false);
				} catch (IOException e) {
					throw new GHException("Cannot publish the message as the compression encoding set in the header failed.", e);
				}
            	httpEntity = new ByteArrayEntity(
            			bytes, 
            			ContentType.parse(headers.get("Content-Type")));
            } else {
            	httpEntity = new StringEntity(content,ContentType.parse(pair.getFirst()).withCharset(encoding));	
            }
        } catch (final UnsupportedEncodingException e) {
            throw new GHException(HTTPUtils.getMessageForUnsupportedCharsetOnPublish(encoding), e);
        }
        // For an uncompressed string body, the bytes checked here are the plain encoded text,
        // while the entity encodes the string itself.
        HttpUtils.checkContentEncoding(log, headers, Providers.of(bytes));

        return (AbstractHttpEntity)httpEntity;
    }

	/**
	 * Builds the client once, from the builder and a snapshot of the request config; later changes
	 * to either do not reach the built client.
	 */
	private CloseableHttpClient getClient() {
		if (client == null) {
			client = clientBuilder.setDefaultRequestConfig(requestConfigBuilder.build())
					.setRetryStrategy(new DefaultHttpRequestRetryStrategy())
					.build();
		}
		return client;
	}

	// rethrows any throwable without declaring it, for use inside lambdas
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast is erased at run time, so the original throwable is thrown unchanged. The
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

	/**
	 * Swaps three JVM-wide Kerberos and JAAS system properties in for one login and restores the
	 * earlier values afterwards. setSystemProperties must run before resetSystemProperties, which
	 * restores the values it saved.
	 */
	private static class KerberosSystemPropertyHandler {
		private static final String JAVAX_SECURITY_AUTH_USE_SUBJECT_CREDS_ONLY = "javax.security.auth.useSubjectCredsOnly";
		private static final String JAVA_SECURITY_KRB5_CONF = "java.security.krb5.conf";
		private static final String JAVA_SECURITY_AUTH_LOGIN_CONFIG = "java.security.auth.login.config";

		private final String krb5Config;
		private final String loginConfig;
		private String krb5ConfigOld;
		private String loginConfigOld;
		private String useSubjCredsOnlyOld;

		public KerberosSystemPropertyHandler(final String krb5Config, final String loginConfig) {
			this.krb5Config = krb5Config;
			this.loginConfig = loginConfig;
		}

		public void setSystemProperties() {
			this.krb5ConfigOld = System.getProperty(JAVA_SECURITY_KRB5_CONF);
			this.loginConfigOld = System.getProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG);
			this.useSubjCredsOnlyOld = System.getProperty(JAVAX_SECURITY_AUTH_USE_SUBJECT_CREDS_ONLY);

			System.setProperty(JAVA_SECURITY_KRB5_CONF, this.krb5Config);
			// An existing non-blank JAAS login config is kept, so a JVM that already names one
			// uses it instead of the generated file.
			if (StringUtils.isBlankOrNull(this.loginConfigOld)) {
				System.setProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG, this.loginConfig);
			}
			// With this set to false, the JDK's GSS layer may obtain credentials other than those
			// held in the current Subject.
			System.setProperty(JAVAX_SECURITY_AUTH_USE_SUBJECT_CREDS_ONLY, "false");
		}

		public void resetSystemProperties() {
			// A property that was unset before is cleared instead of being set to null, since
			// System.setProperty rejects null values.
			if (this.krb5ConfigOld == null) {
				System.clearProperty(JAVA_SECURITY_KRB5_CONF);
			} else {
				System.setProperty(JAVA_SECURITY_KRB5_CONF, this.krb5ConfigOld);
			}
			if (this.loginConfigOld == null) {
				System.clearProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG);
			} else {
				System.setProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG, this.loginConfigOld);
			}
			if (this.useSubjCredsOnlyOld == null) {
				System.clearProperty(JAVAX_SECURITY_AUTH_USE_SUBJECT_CREDS_ONLY);
			} else {
				System.setProperty(JAVAX_SECURITY_AUTH_USE_SUBJECT_CREDS_ONLY, this.useSubjCredsOnlyOld);
			}

		}
	}
}
