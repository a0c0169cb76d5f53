package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.proxyextension.HttpProxySettings;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.http.utils.proxyextension.DefaultHttpProxySettings;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.Wait;
import com.talnoro.utils.http.HTTPCredentials;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.hc.core5.http.message.BasicHeader;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.apache.hc.core5.http.message.HeaderGroup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The HTTP transport as a client, built the way the host builds it from HttpPlugin's template. */
class HttpTransportClientTest {

	private static final String TEXT = "http.text.message.type";
	private static final String BYTES = HttpByteArrayMessageType.ID;

	private HttpServer server;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 picks a free port; tests read it back from server.getAddress() to build configs
		// and expected URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes method, path, two headers and the body; octet-stream bodies come back as they went.
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// received gets the full URI with its query, while the echoed text has only the path;
			// with no body the echo ends in a trailing space.
			received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
			// Any other or missing Content-Type takes the text branch, where a header the request
			// lacks prints as null.
			if (type != null && type.startsWith("application/octet-stream")) {
				reply(ex, 200, "application/octet-stream", body);
			} else {
				String text = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
						+ ex.getRequestHeaders().getFirst("X-Default") + " " + new String(body, StandardCharsets.UTF_8);
				reply(ex, 200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/secure", ex -> {
			received.add("/secure " + ex.getRequestHeaders().getFirst("Authorization"));
			// Each attempt is logged with its Authorization header before the check. A missing or
			// wrong header gets a 401 with a Basic challenge, which is what makes a
			// non-pre-emptive client send credentials.
			if (!basic("user", "pass").equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
				reply(ex, 401, "text/plain", new byte[0]);
			} else {
				reply(ex, 200, "text/plain", "welcome".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/digest", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// The challenge fixes realm t, nonce n1 and qop auth, so digestValid can recompute the
			// expected response from these constants and the request method alone.
			if (auth == null || !auth.startsWith("Digest ") || !digestValid(auth.substring(7), ex.getRequestMethod())) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"t\", nonce=\"n1\", qop=\"auth\"");
				reply(ex, 401, "text/plain", new byte[0]);
			} else {
				reply(ex, 200, "text/plain", "digested".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	/** Checks a qop=auth Digest response for user/pass. */
	private static boolean digestValid(String params, String method) {
		java.util.Map<String, String> p = new java.util.HashMap<>();
		// Each match is one key=value pair; group 2 holds a quoted value and group 3 a bare one
		// ending at a comma or whitespace.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(params);
		while (m.find()) {
			p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		// HA1 hashes user, realm and password, and HA2 hashes the method and the uri from the
		// header. The expected response hashes HA1, the nonce, nc, cnonce, qop and HA2 joined by
		// colons.
		String ha1 = md5("user:t:pass");
		String ha2 = md5(method + ":" + p.get("uri"));
		return md5(ha1 + ":n1:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equals(p.get("response"));
	}

	private static String md5(String s) {
		try {
			// %032x pads the positive BigInteger to 32 hex digits, so a digest starting with zero
			// bytes keeps its full length.
			return String.format("%032x", new BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private static String basic(String user, String pass) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		// In the JDK server a length of -1 means no body and 0 would mean a chunked body, so empty
		// replies pass -1 and skip the write.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/**
	 * settings runs after the defaults, so a test can change host, port or the default header
	 * before saveState writes the config.
	 */
	private static Config config(int port, Consumer<HttpTransportConfiguration> settings) {
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost("127.0.0.1");
		htc.getCommonSettings().setPort(String.valueOf(port));
		// testTransport binds the transport's own server: keep it on 127.0.0.1.
		htc.getServerSettings().setServerSocketBindAddressOverride("127.0.0.1");
		// Every transport built here sends X-Default with value dflt, which the echoed text and
		// the restored resource both show.
		htc.getDefaultHeaders().setHeaders(new MessageProperty[] { new MessageProperty("X-Default", NativeTypes.STRING.getType(), "dflt") });
		settings.accept(htc);
		Config config = new SimpleXMLConfig();
		htc.saveState(config);
		return config;
	}

	private static final HttpPlugin PLUGIN = new HttpPlugin();

	/**
	 * Built the way the host builds it: the template is looked up by its extension id and
	 * createTransport reads the saved config.
	 */
	private static HttpTransport transport(Config config) {
		return (HttpTransport) ((HttpTransportTemplate) PLUGIN.getInstance("com.talnoro.a3.http.HttpTransportTemplate")).createTransport(config);
	}

	private static HttpTransportMessageFormatter formatter() {
		return (HttpTransportMessageFormatter) PLUGIN.getInstance("com.talnoro.a3.http.httpMessageFormatter");
	}

	/** A new transport resource, as the host's "new" action makes it. */
	private static HttpTransportEditableResourceTemplate resource() {
		return (HttpTransportEditableResourceTemplate) ((EditableResourcePlugin) PLUGIN.getInstance("http.transport.resource")).getFactory().create(null);
	}

	private HttpTransport transport(Consumer<HttpTransportConfiguration> settings) {
		return transport(config(server.getAddress().getPort(), settings));
	}

	/** A request message as the producer header builds it. */
	private static A3Message request(String method, String url, String type, Message body, String... headers) {
		// URL, Method and MessageType are the header fields; HttpTransportServerTest.withDetails
		// finishes the message with the body and the name and value pairs in headers.
		Message header = new DefaultMessage();
		header.add(new MessageField("URL", url));
		header.add(new MessageField("Method", method));
		header.add(new MessageField("MessageType", type));
		return HttpTransportServerTest.withDetails(header, body, headers);
	}

	/** Sends and waits for the one event the listener gets. */
	private static TransportEvent send(HttpTransport transport, A3Message request, String[] endpoint) throws Exception {
		// endpoint may be null; when given, its first element holds the endpoint the request
		// reached once the send is done. sendRequest gets a 10 second wait and must return true,
		// and the listener then has 20 seconds to get a reply or an error event. The one formatter
		// is passed for both the request and the reply.
		BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();
		TransportListener listener = new TransportListener() {
			@Override
			public void onMessage(TransportEvent event) {
				events.add(event);
			}

			@Override
			public void destroy() {
			}
		};
		CallingContext context = CallingContexts.of(null, endpoint, null);
		HttpTransportMessageFormatter fmt = formatter();
		assertTrue(transport.sendRequest(context, request, fmt, listener, fmt, Wait.ofMillis(10000)));
		TransportEvent event = events.poll(20, TimeUnit.SECONDS);
		assertNotNull(event, "no event reached the listener");
		return event;
	}

	private static String text(A3Message reply) throws Exception {
		return TextMessageFormatter.getTextFromMessageBody(reply.getBody());
	}

	@Test
	void getRequestGetsTheReplyWithDefaultAndMessageHeaders() throws Exception {
		String[] endpoint = new String[1];
		TransportEvent event = send(transport(c -> { }), request("GET", "/items?id=1", TEXT, null, "X-Test", "one"), endpoint);

		A3Message reply = event.getMessage();
		assertEquals("200", reply.getHeader().getChild("StatusCode").getValue());
		assertEquals(TEXT, reply.getHeader().getChild("MessageType").getValue());
		assertTrue(reply.getHeader().getChild("rcvdTimestamp").getValue() instanceof Date);
		// The JDK server writes the name as "Content-type".
		assertEquals("text/plain; charset=UTF-8", reply.getHeader().getChildString(new String[] { "httpDetails", "httpHeaders", "Content-type" }));
		// The echo shows the path without its query, X-Test from the message, X-Default from the
		// default headers and the empty body.
		assertEquals("GET /items one dflt ", text(reply));
		assertEquals("GET /items?id=1 ", received.poll());
		// The endpoint is the full URL the request went to, query included.
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/items?id=1", endpoint[0]);
	}

	@Test
	void postSendsTextAndByteBodiesThroughTheirMessageTypes() throws Exception {
		HttpTransport transport = transport(c -> { });
		// The text body goes out as UTF-8, as its Content-Type says, so the é comes back intact;
		// no X-Test is set, hence the null in the echo.
		A3Message textReply = send(transport, request("POST", "/orders", TEXT, TextMessageFormatter.createMessageFromText("h\u00e9llo"),
				"Content-Type", "text/plain; charset=UTF-8"), null).getMessage();
		assertEquals("POST /orders null dflt h\u00e9llo", text(textReply));

		// 0 and 0xff are included so any text conversion of the bytes would break the comparison;
		// the server answers with octet-stream and the reply carries the byte-array message type.
		byte[] bytes = { 0, 1, 2, (byte) 0xff };
		A3Message bytesReply = send(transport, request("POST", "/bin", BYTES, RawByteArrayMessageFormatter.createMessageFromBytes(bytes),
				"Content-Type", "application/octet-stream"), null).getMessage();
		assertEquals(BYTES, bytesReply.getHeader().getChild("MessageType").getValue());
		assertArrayEquals(bytes, RawByteArrayMessageFormatter.getBytesFromMessageBody(bytesReply.getBody()));
	}

	private HttpTransport withCredentials(HTTPCredentials type, boolean preemptive) {
		return transport(c -> {
			c.getClientSettings().setCredentialsType(type);
			c.getClientSettings().setPreemptiveBasicAuth(preemptive);
			c.getClientSettings().setUsernameCredentials("user");
			c.getClientSettings().setPasswordCredentials("pass");
		});
	}

	@Test
	void credentialsAnswerBasicAndDigestChallenges() throws Exception {
		// Without pre-emption the credentials answer the 401 challenge, and the Digest reply has
		// to match what digestValid recomputes.
		A3Message reply = send(withCredentials(HTTPCredentials.BASIC, false), request("GET", "/secure", TEXT, null), null).getMessage();
		assertEquals("200", reply.getHeader().getChild("StatusCode").getValue());
		assertEquals("welcome", text(reply));
		assertEquals("digested", text(send(withCredentials(HTTPCredentials.DIGEST, false), request("GET", "/digest", TEXT, null), null).getMessage()));

		// With no credentials the 401 comes back as an ordinary reply, not as an error event.
		A3Message refused = send(transport(c -> { }), request("GET", "/secure", TEXT, null), null).getMessage();
		assertEquals("401", refused.getHeader().getChild("StatusCode").getValue());

		// Clearing received makes its head the first request of the next send, which must already
		// carry the Basic header.
		received.clear();
		send(withCredentials(HTTPCredentials.BASIC, true), request("GET", "/secure", TEXT, null), null);
		assertEquals("/secure " + basic("user", "pass"), received.poll(), "pre-emptive Basic sends the credentials with the first request");
	}

	@Test
	void proxyAndTargetCredentialsAreBothSent() throws Exception {
		// The "proxy" answers itself: it wants proxy credentials, then the target's.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each attempt logs the request URI; through an HTTP proxy that is the absolute target
		// URL, so received shows the closed target port.
		proxy.createContext("/", ex -> {
			received.add(ex.getRequestURI().toString());
			if (!basic("puser", "ppass").equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"p\"");
				reply(ex, 407, "text/plain", new byte[0]);
			} else if (!basic("user", "pass").equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
				reply(ex, 401, "text/plain", new byte[0]);
			} else {
				reply(ex, 200, "text/plain", "proxied".getBytes(StandardCharsets.UTF_8));
			}
		});
		proxy.start();
		try {
			DefaultHttpProxySettings proxySettings = new DefaultHttpProxySettings();
			proxySettings.setHostName("127.0.0.1");
			proxySettings.setPort(String.valueOf(proxy.getAddress().getPort()));
			proxySettings.setUsername("puser");
			proxySettings.setPassword("ppass");
			// Nothing listens on the target port, so a reply can only come from the proxy after
			// both credential checks pass.
			int closedPort = closedPort();
			HttpTransport transport = transport(config(closedPort, c -> {
				c.getClientSettings().setProxyDefinition(proxySettings);
				c.getClientSettings().setCredentialsType(HTTPCredentials.BASIC);
				c.getClientSettings().setUsernameCredentials("user");
				c.getClientSettings().setPasswordCredentials("pass");
			}));
			String[] endpoint = new String[1];
			A3Message reply = send(transport, request("GET", "/via", TEXT, null), endpoint).getMessage();
			assertEquals("proxied", text(reply));
			assertEquals("http://127.0.0.1:" + closedPort + "/via", received.poll());
			// The endpoint string ends with the proxy's address in brackets.
			assertTrue(endpoint[0].endsWith("[127.0.0.1:" + proxy.getAddress().getPort() + "]"), endpoint[0]);
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	void sslRequestTrustsTheClientTrustStore() throws Exception {
		// A self-signed certificate for 127.0.0.1, served by the server and trusted by the client's trust store.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=127.0.0.1");
		long now = System.currentTimeMillis();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 60000), new Date(now + 3600000), name, pair.getPublic())
				.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		char[] pw = "pw".toCharArray();
		KeyStore identity = KeyStore.getInstance("PKCS12");
		identity.load(null, null);
		identity.setKeyEntry("server", pair.getPrivate(), pw, new X509Certificate[] { cert });
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("server", cert);
		AuthenticationManager.getInstance().addIdentityStore(new IdentityStoreResource("transport-test-trust", trust, pw));

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(identity, pw);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		// The server context gets only the key managers, so it presents the identity key.
		serverContext.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		https.createContext("/", ex -> reply(ex, 200, "text/plain", "secret".getBytes(StandardCharsets.UTF_8)));
		https.start();
		try {
			HttpTransport transport = transport(config(https.getAddress().getPort(), c -> {
				c.getSslSettings().setUseSsl(true);
				c.getSslSettings().setClientTrustStoreId("transport-test-trust");
			}));
			// Hands the transport the same manager the trust store was registered with.
			transport.setAuthenticationManager(AuthenticationManager.getInstance());
			String[] endpoint = new String[1];
			assertEquals("secret", text(send(transport, request("GET", "/s", TEXT, null), endpoint).getMessage()));
			assertTrue(endpoint[0].startsWith("https://127.0.0.1:"), endpoint[0]);
		} finally {
			https.stop(0);
		}
	}

	@Test
	void redirectToARelativeLocationResolvesAgainstTheCurrentPath() throws Exception {
		// Added to the running server; the relative Location landed?x=1 resolves against /dir/hop
		// to /dir/landed, which falls to the root context's echo.
		server.createContext("/dir/hop", ex -> {
			ex.getResponseHeaders().add("Location", "landed?x=1");
			reply(ex, 302, "text/plain", new byte[0]);
		});
		A3Message reply = send(transport(c -> { }), request("GET", "/dir/hop", TEXT, null), null).getMessage();
		assertNotNull(reply, "the redirect was not followed");
		// The echo shows the path only, so the x=1 query is not checked here.
		assertEquals("GET /dir/landed null dflt ", text(reply));
	}

	@Test
	void refusedConnectionReachesTheListenerAsAnErrorEvent() throws Exception {
		// Nothing listens on a closed port, so the connect is refused; the failure still reaches
		// the listener as an event with no message, level 2 and text mentioning the refusal.
		TransportEvent event = send(transport(config(closedPort(), c -> { })), request("GET", "/x", TEXT, null), null);
		assertNull(event.getMessage());
		assertEquals(2, event.getLevel());
		assertTrue(event.getText().contains("refused"), event.getText());
	}

	private static int closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	@Test
	void publishSendsTheMessage() throws Exception {
		HttpTransport transport = transport(c -> { });
		// publish gets no listener, so the server's record is polled with a 20 second wait, since
		// nothing else signals that the send is done.
		assertTrue(transport.publish(CallingContexts.of(null, null, null),
				request("PUT", "/events", TEXT, TextMessageFormatter.createMessageFromText("news")), formatter(), null));
		assertEquals("PUT /events news", received.poll(20, TimeUnit.SECONDS));
	}

	@Test
	void testTransportReportsAReachableServer() {
		// testTransport writes its report into the builder; the report is the failure message for
		// the reachable case and must not be empty for the refused one.
		StringBuilder report = new StringBuilder();
		assertTrue(transport(c -> { }).testTransport(report), report.toString());

		StringBuilder refused = new StringBuilder();
		HttpTransport down;
		try {
			// closedPort throws IOException, which this test method does not declare, hence the
			// wrap.
			down = transport(config(closedPort(), c -> { }));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		assertFalse(down.testTransport(refused));
		assertFalse(refused.toString().isEmpty());
	}

	@Test
	void configurationIsSavedAndRestoredThroughTheEditableResource() {
		// Saving and restoring through a new editable resource keeps host, credentials type,
		// password, default headers and SSL settings. With SSL on, createResourceURL gives an
		// https URL on the server's port, and the trust store id shows among the resource's direct
		// references.
		HttpTransport transport = transport(c -> {
			c.getClientSettings().setCredentialsType(HTTPCredentials.DIGEST);
			c.getClientSettings().setUsernameCredentials("user");
			c.getClientSettings().setPasswordCredentials("secret");
			c.getSslSettings().setUseSsl(true);
			c.getSslSettings().setClientTrustStoreId("trust-1");
		});
		Config saved = transport.saveState(new SimpleXMLConfig());

		HttpTransportEditableResourceTemplate resource = resource();
		resource.restoreTransportState(saved);
		HttpTransportConfiguration restored = resource.getHTTPTransportConfiguration();
		assertEquals("http_transport", resource.getType());
		assertEquals("127.0.0.1", restored.getCommonSettings().getHost());
		assertEquals(HTTPCredentials.DIGEST, restored.getClientSettings().getCredentialsType());
		assertEquals("secret", restored.getClientSettings().getPasswordCredentials());
		assertEquals("dflt", restored.getDefaultHeaders().getHeaders()[0].getValue());
		assertTrue(resource.getSslSettings().isUseSsl());
		assertTrue(resource.getDirectReferences().contains("trust-1"));
		assertEquals("https://127.0.0.1:" + server.getAddress().getPort() + "/a", restored.createResourceURL("/a"));
	}

	@Test
	void physicalHostComesFromTheSavedTransport() {
		HttpTransportEditableResourceTemplate resource = resource();
		// The port plays no part in getHost; with an empty host the network model falls back to
		// localhost.
		resource.restoreTransportState(config(80, c -> c.getCommonSettings().setHost("example.test")));
		NetworkModelPlugin network = (NetworkModelPlugin) PLUGIN.getInstance("net.model.http");
		assertEquals("example.test", network.getHost(resource));
		resource.restoreTransportState(config(80, c -> c.getCommonSettings().setHost("")));
		assertEquals("localhost", network.getHost(resource));
	}

	@Test
	void formatterDecompilesByContentTypeAndCompilesBack() throws Exception {
		// A JSON Content-Type with charset UTF-8 is taken as text, so the body gets the text
		// message type and compile gives the same string back, é included. image/png is taken as
		// binary, so compile returns the bytes unchanged.
		HttpTransportMessageFormatter fmt = formatter();
		HeaderGroup text = new HeaderGroup();
		text.addHeader(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
		PairValue<String, Message> decompiled = fmt.decompile(text, "{\"a\":\"\u00e9\"}".getBytes(StandardCharsets.UTF_8), DirectionType.REPLY);
		assertEquals(TEXT, decompiled.getFirst());
		A3Message message = request("POST", "/", decompiled.getFirst(), decompiled.getSecond());
		assertEquals("{\"a\":\"\u00e9\"}", fmt.compile(message));

		HeaderGroup binary = new HeaderGroup();
		binary.addHeader(new BasicHeader("Content-Type", "image/png"));
		byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
		PairValue<String, Message> bin = fmt.decompile(binary, png, DirectionType.REPLY);
		assertEquals(BYTES, bin.getFirst());
		assertArrayEquals(png, (byte[]) fmt.compile(request("POST", "/", bin.getFirst(), bin.getSecond())));
		assertTrue(fmt.isDynamic());
	}

	@Test
	void testTransportHandsItsConnectionBack() throws Exception {
		// With one client connection per host, a connection kept by testTransport would leave none
		// for the second send.
		HttpTransport transport = transport(c -> c.getClientSettings().setMaxClientConnectionsPerHost("1"));
		assertEquals("GET /first null dflt ", text(send(transport, request("GET", "/first", TEXT, null), null).getMessage()));
		StringBuilder report = new StringBuilder();
		assertTrue(transport.testTransport(report), report.toString());
		assertEquals("GET /second null dflt ", text(send(transport, request("GET", "/second", TEXT, null), null).getMessage()));
	}

	/** A proxy that really listens only between start and stop; it answers every request itself. */
	private static final class StoppableProxy extends ProxyExtension.ProxyDefinition implements HttpProxySettings {
		/**
		 * Every instance from createInstance shares running, so start makes the server listen for
		 * all of them, repeated starts do nothing and stop frees the port. The port comes from
		 * closedPort, so nothing answers there before start.
		 */
		final int port;
		HttpServer running;

		StoppableProxy(int port) {
			super("test.stoppable");
			this.port = port;
		}

		@Override public boolean isUseProxy() { return true; }
		@Override public String getEndpointDetails() { return "127.0.0.1:" + port; }
		@Override public void restoreState(Config config) { }
		@Override protected void saveConfiguration(Config config) { }
		@Override public String getHost() { return "127.0.0.1"; }
		@Override public int getPortInt() { return port; }
		@Override public String getUsername() { return ""; }
		@Override public String getPassword() { return ""; }
		@Override public String getNtlmDomain() { return ""; }
		@Override public boolean disableConnectionKeepAlive() { return false; }

		@Override
		public ProxyExtension.ProxyInstance createInstance(String host, Integer targetPort) {
			return new ProxyExtension.HttpProxy() {
				@Override
				public void start() throws IOException {
					if (running == null) {
						running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
						running.createContext("/", ex -> reply(ex, 200, "text/plain", "proxied".getBytes(StandardCharsets.UTF_8)));
						running.start();
					}
				}

				@Override
				public void stop() {
					if (running != null) {
						running.stop(0);
						running = null;
					}
				}

				@Override
				public HttpProxySettings getProxySettings() {
					return StoppableProxy.this;
				}
			};
		}
	}

	@Test
	void aRequestAfterTestTransportStartsTheProxyAgain() throws Exception {
		// The proxy is set on the live configuration after creation. The first send shows the
		// proxy was started; after testTransport the next send must find it answering again, or
		// its event comes back without a message.
		StoppableProxy proxy = new StoppableProxy(closedPort());
		HttpTransport transport = transport(c -> { });
		transport.getTransportConfiguration().getClientSettings().setProxyDefinition(proxy);
		try {
			assertEquals("proxied", text(send(transport, request("GET", "/a", TEXT, null), null).getMessage()));
			StringBuilder report = new StringBuilder();
			assertTrue(transport.testTransport(report), report.toString());
			TransportEvent after = send(transport, request("GET", "/b", TEXT, null), null);
			assertNotNull(after.getMessage(), "an error event: " + after.getText());
			assertEquals("proxied", text(after.getMessage()));
		} finally {
			transport.reinitialise();
		}
	}

	@Test
	void aHostFormatterGetsTheTextWithoutTheByteOrderMark() throws Exception {
		String[] seen = new String[1];
		// Records the String it is given and wraps it as a text body; the reply helper passes the
		// host formatter a String, as getCompiledType names.
		MessageFormatter textFormatter = new MessageFormatter() {
			@Override public String getID() { return "test.text"; }
			@Override public String getCompiledType() { return String.class.getName(); }
			@Override public Object compile(A3Message message) { return null; }
			@Override public boolean isDynamic() { return false; }

			@Override
			public A3Message decompile(Object compiled) {
				seen[0] = (String) compiled;
				return new A3Message(new DefaultMessage(), TextMessageFormatter.createMessageFromText((String) compiled));
			}
		};
		HeaderGroup headers = new HeaderGroup();
		headers.addHeader(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
		// The body has three bytes ahead of '{' that the reply helper must drop, so the formatter
		// sees exactly {}.
		byte[] body = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '{', '}' };
		HttpUtils.decompileReply("200", "OK", "1.1", headers, body, textFormatter);
		assertEquals("{}", seen[0]);
	}

	@Test
	void publishSendsAVersion1HeaderWithoutHeaders() throws Exception {
		// This header keeps resourceURL and method in a nested httpTransport message instead of
		// the top-level URL and Method fields, and has no httpDetails. publish still sends PUT
		// /legacy with the text body.
		Message v1 = new DefaultMessage();
		v1.add(new MessageField("resourceURL", "/legacy"));
		v1.add(new MessageField("method", "PUT"));
		Message header = new DefaultMessage();
		header.add(new MessageField("httpTransport", v1));
		header.add(new MessageField("MessageType", TEXT));
		HttpTransport transport = transport(c -> { });
		assertTrue(transport.publish(CallingContexts.of(null, null, null),
				new A3Message(header, TextMessageFormatter.createMessageFromText("old")), formatter(), null));
		assertEquals("PUT /legacy old", received.poll(20, TimeUnit.SECONDS));
	}
}
