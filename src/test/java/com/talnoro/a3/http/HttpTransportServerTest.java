/*
 * Runs the HTTP transport as a stub server on loopback and drives it with raw sockets, the way a
 * host would. A transport is built from an HttpTransportConfiguration saved into a Config, and
 * listeners are added with participate consumer configs. startServerOnBehalfOfProxy then answers
 * the port. Hand-written requests reach an Events listener as A3Message values. Replies built by
 * reply and withDetails go back through sendReply and are parsed by read, which handles both
 * Content-Length and chunked framing. The cleanUp list removes each registered listener after
 * every test.
 */
package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.spi.common.util.Log;
import com.sun.net.httpserver.HttpServer;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.server.AuthenticationConfigFactory;
import com.talnoro.a3.http.server.HttpSocketQueue;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.http.HTTPMethod;
import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The HTTP transport as a stub server, driven the way the host drives it, over sockets on 127.0.0.1. */
class HttpTransportServerTest {

	/**
	 * Message type id given to every consumer and every reply, so the transport formats bodies as
	 * text.
	 */
	static final String TEXT = "http.text.message.type";
	/** The transport type as HttpPlugin builds it for the host. */
	static final HttpTransportTemplate TEMPLATE = (HttpTransportTemplate) HostStartUp.plugin().getInstance("com.talnoro.a3.http.HttpTransportTemplate");

	/**
	 * Collects information and warning lines already formatted with MessageFormat; debug lines are
	 * dropped. Tests assert on whole formatted lines, so a changed log pattern breaks them.
	 */
	final List<String> log = new ArrayList<>();
	final CallingContext context = CallingContexts.of(new Log() {
		@Override
		public void logInformation(String pattern, Object[] args) {
			log.add(java.text.MessageFormat.format(pattern, args));
		}

		@Override
		public void logWarning(String pattern, Object[] args) {
			log.add(java.text.MessageFormat.format(pattern, args));
		}

		@Override
		public void logDebug(String pattern, Object[] args) {
		}
	}, null, null);
	final HttpTransportMessageFormatter fmt = new HttpTransportMessageFormatter();
	/**
	 * Filled while a test runs and run after it in registration order; listen adds listener
	 * removal here.
	 */
	private final List<Runnable> cleanUp = new ArrayList<>();

	@AfterEach
	void cleanUp() {
		cleanUp.forEach(Runnable::run);
	}

	/** A listener that queues what it receives. */
	static final class Events implements TransportListener {
		/**
		 * Unbounded, so the transport never blocks on delivery; tests that expect an error event
		 * poll it directly instead of calling next.
		 */
		final BlockingQueue<TransportEvent> queue = new LinkedBlockingQueue<>();

		@Override
		public void onMessage(TransportEvent event) {
			queue.add(event);
		}

		@Override
		public void destroy() {
		}

		A3Message next() throws InterruptedException {
			// Waits at most 10 seconds, then fails; an event without a message (an error event)
			// also fails here.
			TransportEvent event = queue.poll(10, TimeUnit.SECONDS);
			assertNotNull(event, "no event reached the listener");
			assertNotNull(event.getMessage(), "an error event: " + event);
			return event.getMessage();
		}
	}

	/** A transport built by the template, its server on any free port (the server tab override 0). */
	static HttpTransport transport(Consumer<HttpTransportConfiguration> settings) {
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost("127.0.0.1");
		htc.getCommonSettings().setPort("8080");
		htc.getServerSettings().setServerSocketPortOverride("0");
		settings.accept(htc);
		Config config = new SimpleXMLConfig();
		// The transport sees only this saved state, just as it would when the host loads a config.
		htc.saveState(config);
		return (HttpTransport) TEMPLATE.createTransport(config);
	}

	/** A participate consumer config for url; filterPath false takes every path. */
	static Config participate(String url, boolean filterPath) {
		HttpConsumer consumer = new HttpConsumer();
		consumer.setConsumerType(HttpConsumerTypes.Participate);
		consumer.setMessageType(TEXT);
		// Method and properties are fixed to GET with none, yet POST requests still reach these
		// listeners in the first test.
		consumer.getParticipateProperties().setHttpMethod(HTTPMethod.GET);
		consumer.getParticipateProperties().setProperties(new MessageProperty[0]);
		consumer.getParticipateProperties().setResourceUrl(url);
		consumer.getParticipateProperties().setFilterPath(filterPath);
		// With filterPath true and EXACT_PATH, only the given path matches; with filterPath false
		// the listener takes any path, as the priority test shows with "/other".
		consumer.getParticipateProperties().setSubpathAction(PathFilter.EXACT_PATH);
		Config config = new SimpleXMLConfig();
		consumer.saveState(config);
		return config;
	}

	/** Adds listener as the host does and answers the port the stub listens on. */
	int listen(HttpTransport transport, Events listener, Config consumer) throws GHException {
		// The listener is added before the server is started; startServerOnBehalfOfProxy below is
		// called after each add and answers the listening port.
		transport.addMessageListener(context, listener, consumer, fmt);
		cleanUp.add(() -> {
			try {
				transport.removeMessageListener(context, listener);
			} catch (GHException e) {
				// Runnable cannot throw a checked exception, so GHException is rethrown unchecked
				// to fail the cleanup.
				throw new IllegalStateException(e);
			}
		});
		return transport.startServerOnBehalfOfProxy();
	}

	/**
	 * Builds a reply header with StatusCode, ReasonPhrase and MessageType; an empty code makes
	 * sendReply throw, as the reply-rules test shows.
	 */
	static A3Message reply(String code, String phrase, String text, String... headers) {
		Message header = new DefaultMessage();
		header.add(new MessageField("StatusCode", code));
		header.add(new MessageField("ReasonPhrase", phrase));
		header.add(new MessageField("MessageType", TEXT));
		return withDetails(header, TextMessageFormatter.createMessageFromText(text), headers);
	}

	/** header with the httpDetails field (version 1.1 and the given name/value header pairs), and body. */
	static A3Message withDetails(Message header, Message body, String... headers) {
		Message httpHeaders = new DefaultMessage();
		// Headers come as name/value pairs: ("Set-Cookie", "id=7", "Content-Encoding", "gzip")
		// gives two fields; an odd count runs past the array and throws.
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(new MessageField(headers[i], headers[i + 1]));
		}
		Message details = new DefaultMessage();
		// The Version field is part of the layout the transport expects; removing it from a
		// request's details makes sendReply refuse the reply.
		details.add(new MessageField("Version", "1.1"));
		details.add(new MessageField("httpHeaders", httpHeaders));
		header.add(new MessageField("httpDetails", details));
		return new A3Message(header, body);
	}

	static String text(A3Message msg) throws GHException {
		return TextMessageFormatter.getTextFromMessageBody(msg.getBody());
	}

	static String header(A3Message msg, String name) {
		// Reads a request header by name exactly as received, with no case folding of the name.
		return msg.getHeader().getChildString(new String[] { "httpDetails", "httpHeaders", name });
	}

	static Socket connect(int port) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		// A 15-second read timeout makes a missing response fail the test instead of hanging it.
		socket.setSoTimeout(15000);
		return socket;
	}

	static void write(Socket socket, String text) throws IOException {
		// ISO-8859-1 maps each char of the request text to one byte, so the bytes on the wire
		// match the text exactly.
		socket.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
		socket.getOutputStream().flush();
	}

	/** A response read off a socket: status line, headers by lower-case name, body bytes. */
	record Response(String status, Map<String, List<String>> headers, byte[] body) {
		String first(String name) {
			List<String> values = headers.get(name.toLowerCase());
			return values == null ? null : values.get(0);
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		// Stops at LF and drops one trailing CR, so both CRLF and bare LF endings work. Null comes
		// back only at end of stream before any byte; a blank line gives "", which the
		// 100-continue check relies on.
		while ((b = in.read()) != -1 && b != '\n') {
			out.write(b);
		}
		if (b == -1 && out.size() == 0) {
			return null;
		}
		return out.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
	}

	/** Reads one response, its body framed by Content-Length or chunked. */
	static Response read(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String status = line(in);
		assertNotNull(status, "the connection closed without a response");
		Map<String, List<String>> headers = new LinkedHashMap<>();
		// Header lines end at the blank line or at end of stream. Names are lower-cased, and
		// repeated headers keep their order, which the two WWW-Authenticate values rely on.
		for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
			int colon = l.indexOf(':');
			headers.computeIfAbsent(l.substring(0, colon).trim().toLowerCase(), k -> new ArrayList<>()).add(l.substring(colon + 1).trim());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		List<String> te = headers.get("transfer-encoding");
		if (te != null && te.get(0).contains("chunked")) {
			// Chunk sizes are hex: "5" reads five bytes, then line(in) eats the CRLF after them.
			// Size 0 ends the loop, and the final line(in) eats the blank line after the last
			// chunk. Trailer headers are not handled.
			for (int size = Integer.parseInt(line(in), 16); size > 0; size = Integer.parseInt(line(in), 16)) {
				body.write(in.readNBytes(size));
				line(in);
			}
			line(in);
		} else if (headers.containsKey("content-length")) {
			// With neither chunking nor Content-Length the body is left empty rather than read to
			// end of stream.
			body.write(in.readNBytes(Integer.parseInt(headers.get("content-length").get(0))));
		}
		return new Response(status, headers, body.toByteArray());
	}

	@Test
	void getAndChunkedPostAreReceivedAndAnswered() throws Exception {
		HttpTransport transport = transport(c -> { });
		Events listener = new Events();
		int port = listen(transport, listener, participate("/items", true));
		// The stub announces its endpoint, including the real port and the consumer path, as one
		// information line.
		assertTrue(log.contains("Stub listening on endpoint http://127.0.0.1:" + port + "/items"), log.toString());

		try (Socket socket = connect(port)) {
			// GET, answered with a cookie, gzip compression and Content-Length; the connection stays open
			write(socket, "GET /items HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nAccept-Encoding: gzip\r\n\r\n");
			A3Message get = listener.next();
			assertEquals("GET", get.getHeader().getChild("Method").getValue());
			assertEquals("/items", get.getHeader().getChild("URL").getValue());
			// sockid ties the received message to its socket. A message built from the header
			// alone lacks it, and a reply to that message is refused.
			assertNotNull(get.getProperty("sockid"));
			assertTrue(transport.sendReply(context, reply("200", "OK", "hello", "Set-Cookie", "id=7", "Content-Encoding", "gzip"), get, fmt));
			Response r = read(socket);
			assertEquals("HTTP/1.1 200 OK", r.status());
			assertEquals("id=7", r.first("Set-Cookie"));
			// Keep-Alive is what lets the next request below reuse this socket.
			assertEquals("Keep-Alive", r.first("Connection"));
			assertEquals("hello", new String(new GZIPInputStream(new java.io.ByteArrayInputStream(r.body())).readAllBytes(), StandardCharsets.UTF_8));

			// chunked POST on the same connection, answered chunked
			write(socket, "POST /items HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: text/plain\r\nTransfer-Encoding: chunked\r\n\r\n"
					+ "5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n");
			A3Message post = listener.next();
			assertEquals("POST", post.getHeader().getChild("Method").getValue());
			assertEquals("hello world", text(post));
			transport.sendReply(context, reply("201", "Created", "stored", "Transfer-Encoding", "chunked"), post, fmt);
			r = read(socket);
			assertEquals("HTTP/1.1 201 Created", r.status());
			// A reply carrying Transfer-Encoding chunked goes out chunked with no Content-Length;
			// read reassembles it.
			assertNull(r.first("Content-Length"));
			assertEquals("stored", r.text());

			// a 100-continue POST with Content-Length; a 1.0 reply closes the connection
			write(socket, "POST /items HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: text/plain\r\nContent-Length: 4\r\nExpect: 100-continue\r\n\r\n");
			assertEquals("HTTP/1.1 100 Continue", line(socket.getInputStream()));
			assertEquals("", line(socket.getInputStream()));
			write(socket, "body");
			A3Message cont = listener.next();
			assertEquals("body", text(cont));
			transport.sendReply(context, reply("200", "OK", "done", "Connection", "close"), cont, fmt);
			r = read(socket);
			assertEquals("4", r.first("Content-Length"));
			assertEquals("close", r.first("Connection"));
			assertEquals("done", r.text());
			// A reply header of Connection close makes the server close the socket after the
			// response, so the next read sees end of stream.
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	void requestsGoToTheHighestPriorityMatchOrGetTheTimeoutStatus() throws Exception {
		HttpTransport transport = transport(c -> {
			// This code and phrase become the status for requests that no listener takes.
			c.getServerSettings().setTimeoutResponseCode("404");
			c.getServerSettings().setTimeoutResponsePhrase("No stub");
		});
		Events any = new Events();
		Events items = new Events();
		int port = listen(transport, any, participate("/", false));
		// Two listeners on one server: "/" for any path and "/items" for that path only. "/items"
		// goes to the exact match and "/other" to the catch-all, and neither queue may keep an
		// extra event.
		listen(transport, items, participate("/items", true));

		try (Socket socket = connect(port)) {
			write(socket, "GET /items HTTP/1.1\r\nHost: x\r\n\r\n");
			A3Message msg = items.next();
			transport.sendReply(context, reply("200", "OK", ""), msg, fmt);
			assertEquals("HTTP/1.1 200 OK", read(socket).status());
			write(socket, "GET /other HTTP/1.1\r\nHost: x\r\n\r\n");
			transport.sendReply(context, reply("200", "OK", ""), any.next(), fmt);
			assertEquals("HTTP/1.1 200 OK", read(socket).status());
		}
		assertTrue(any.queue.isEmpty() && items.queue.isEmpty());

		// only the exact-path listener left: another path matches nothing
		transport.removeMessageListener(context, any);
		try (Socket socket = connect(port)) {
			write(socket, "GET /nothing HTTP/1.1\r\nHost: x\r\n\r\n");
			Response r = read(socket);
			assertEquals("HTTP/1.1 404 No stub", r.status());
			assertEquals("close", r.first("Connection"));
			assertEquals(-1, socket.getInputStream().read());
		}

		// removing the last listener stops the server
		transport.removeMessageListener(context, items);
		// Removing the last listener stops the server, so a new connection to the same port is
		// refused.
		assertThrows(IOException.class, () -> connect(port).close());
	}

	@Test
	void basicAndDigestChallengeThenSuccess() throws Exception {
		HttpTransport transport = transport(c -> {
			c.getServerSettings().addAuthenticationConfiguration(AuthenticationConfigFactory.createBasic("stub", true));
			// Both schemes are configured, so one unauthenticated request gets two
			// WWW-Authenticate headers, Basic first and then Digest, in the order added, and the
			// connection is closed.
			c.getServerSettings().addAuthenticationConfiguration(AuthenticationConfigFactory.createDigest("stub", "", false, "op", "", "MD5", "auth", "", true));
		});
		Events listener = new Events();
		int port = listen(transport, listener, participate("/", false));

		try (Socket socket = connect(port)) {
			write(socket, "GET /secure HTTP/1.1\r\nHost: x\r\n\r\n");
			Response r = read(socket);
			assertEquals("HTTP/1.1 401 Unauthorized", r.status());
			assertEquals(List.of("Basic realm=\"stub\"", "Digest realm=\"stub\",opaque=\"op\",algorithm=\"MD5\",qop=\"auth\""), r.headers().get("www-authenticate"));
			assertEquals(-1, socket.getInputStream().read());
		}
		// Credential values are not checked here: any Authorization header with a configured
		// scheme, even a Digest response of "0", reaches the listener unchanged and carries no
		// finalAuthToken property.
		for (String authorization : new String[] { "Basic dXNlcjpwYXNz", "Digest username=\"user\", realm=\"stub\", response=\"0\"" }) {
			try (Socket socket = connect(port)) {
				write(socket, "GET /secure HTTP/1.1\r\nHost: x\r\nAuthorization: " + authorization + "\r\n\r\n");
				A3Message msg = listener.next();
				assertEquals(authorization, header(msg, "Authorization"));
				assertNull(msg.getProperty("finalAuthToken"));
				transport.sendReply(context, reply("200", "OK", "in"), msg, fmt);
				assertEquals("in", read(socket).text());
			}
		}
		try (Socket socket = connect(port)) {
			// a scheme not configured is refused with the timeout status, and the listener told
			write(socket, "GET /secure HTTP/1.1\r\nHost: x\r\nAuthorization: Bearer abc\r\n\r\n");
			assertEquals("HTTP/1.1 503 " + com.talnoro.utils.http.HTTPConstants.DEFAULT_RESPONSE_PHRASE, read(socket).status());
			TransportEvent error = listener.queue.poll(10, TimeUnit.SECONDS);
			assertNotNull(error);
			assertNull(error.getMessage());
		}
	}

	/** An NTLM message of the given type: signature, type, then zeroes. */
	static String ntlm(int type) {
		// Builds a 40-byte buffer: the seven ASCII signature bytes at the start, the type at
		// offset 8 and zeroes elsewhere, sent as "NTLM " plus its Base64.
		byte[] msg = new byte[40];
		System.arraycopy("NTLMSSP".getBytes(StandardCharsets.US_ASCII), 0, msg, 0, 7);
		msg[8] = (byte) type;
		return "NTLM " + Base64.getEncoder().encodeToString(msg);
	}

	@Test
	void ntlmHandshakeOnOneConnectionDeliversTheFinalRequest() throws Exception {
		HttpTransport transport = transport(c -> c.getServerSettings().addAuthenticationConfiguration(AuthenticationConfigFactory.createNTLM(true)));
		Events listener = new Events();
		int port = listen(transport, listener, participate("/", false));

		try (Socket socket = connect(port)) {
			// A type 1 message with the body "first" is answered with a 401 that has no Connection
			// header, so the handshake can continue on this socket; that first body never reaches
			// the listener.
			write(socket, "POST /ntlm HTTP/1.1\r\nHost: x\r\nContent-Type: text/plain\r\nContent-Length: 5\r\nAuthorization: " + ntlm(1) + "\r\n\r\nfirst");
			Response challenge = read(socket);
			assertEquals("HTTP/1.1 401 Unauthorized", challenge.status());
			assertNull(challenge.first("Connection"));
			String type2 = challenge.first("WWW-Authenticate");
			assertTrue(type2.startsWith("NTLM "), type2);
			// Byte 8 of the decoded challenge must be 2, the type that the type 3 message below
			// answers.
			assertEquals(2, Base64.getDecoder().decode(type2.substring(5))[8]);

			// Only this request, with type 3 and the body "final", is delivered, with its
			// Authorization header intact.
			write(socket, "POST /ntlm HTTP/1.1\r\nHost: x\r\nContent-Type: text/plain\r\nContent-Length: 5\r\nAuthorization: " + ntlm(3) + "\r\n\r\nfinal");
			A3Message msg = listener.next();
			assertEquals("final", text(msg));
			assertEquals(ntlm(3), header(msg, "Authorization"));
			transport.sendReply(context, reply("200", "OK", "welcome"), msg, fmt);
			assertEquals("welcome", read(socket).text());
		}
	}

	@Test
	void aReplyNeedsStatusVersionAndSocketAndGoesOnlyOnce() throws Exception {
		HttpTransport transport = transport(c -> { });
		Events listener = new Events();
		int port = listen(transport, listener, participate("/", false));
		try (Socket socket = connect(port)) {
			write(socket, "GET /a HTTP/1.1\r\nHost: x\r\n\r\n");
			A3Message received = listener.next();

			// An empty status code is refused before anything is written, so the request is still
			// open for the valid reply below.
			assertThrows(GHException.class, () -> transport.sendReply(context, reply("", "OK", "x"), received, fmt));
			A3Message noSocket = new A3Message(received.getHeader(), null);
			// The header copied from the request without its properties has no sockid, so there is
			// no socket to answer on.
			assertThrows(GHException.class, () -> transport.sendReply(context, reply("200", "OK", "x"), noSocket, fmt));
			A3Message noVersion = reply("200", "OK", "x");
			noVersion.addProperty("sockid", received.getProperty("sockid"));
			noVersion.getHeader().getChildMessage("httpDetails").remove("Version");
			// The third argument is the request side: it has a sockid but no Version in its
			// httpDetails, and that is refused too.
			assertThrows(GHException.class, () -> transport.sendReply(context, reply("200", "OK", "x"), noVersion, fmt));

			transport.sendReply(context, reply("200", "OK", "first"), received, fmt);
			assertEquals("first", read(socket).text());
			// The first reply consumed the request, so a second reply to the same received message
			// throws.
			assertThrows(GHException.class, () -> transport.sendReply(context, reply("500", "Again", "second"), received, fmt));
		}
	}

	@Test
	void anUnansweredRequestGetsTheTimeoutStatus() throws Exception {
		HttpTransport transport = transport(c -> {
			// With a client socket timeout of "0", a request the test never answers gets the 504
			// "Too slow" status, and then the socket closes.
			c.getServerSettings().setClientSocketTimeout("0");
			c.getServerSettings().setTimeoutResponseCode("504");
			c.getServerSettings().setTimeoutResponsePhrase("Too slow");
		});
		Events listener = new Events();
		int port = listen(transport, listener, participate("/", false));
		try (Socket socket = connect(port)) {
			write(socket, "GET /late HTTP/1.1\r\nHost: x\r\n\r\n");
			listener.next();
			Response r = read(socket);
			assertEquals("HTTP/1.1 504 Too slow", r.status());
			assertEquals(-1, socket.getInputStream().read());
		}
		// a reset closes the waiting socket and tells the listener
		try (Socket socket = connect(port)) {
			write(socket, "GET /reset HTTP/1.1\r\nHost: x\r\n\r\n");
			listener.next();
			// reinitialise closes the waiting socket without a response, so the read sees end of
			// stream, and it sends the listener an event of level 2.
			transport.reinitialise();
			assertEquals(-1, socket.getInputStream().read());
			TransportEvent reset = listener.queue.poll(10, TimeUnit.SECONDS);
			assertEquals(2, reset.getLevel());
		}
		// a socket still queued at a reset is drained with the timeout status
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); Socket client = connect(server.getLocalPort())) {
			HttpSocketQueue queue = new HttpSocketQueue();
			queue.requestAccepted(server.accept());
			assertEquals(1, queue.drain("503", "Reset").size());
			assertEquals("HTTP/1.1 503 Reset", read(client).status());
		}
	}

	@Test
	void theServerPortComesFromTheOverridesOrFallsBackFromABusySettingsPort() throws Exception {
		// busy holds a port for the test. free is closed at once so its number can serve as a port
		// that is very likely unused for the override.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); ServerSocket free = new ServerSocket(0)) {
			int overridePort = free.getLocalPort();
			free.close();
			HttpTransport settingsPort = transport(c -> {
				c.getCommonSettings().setPort(String.valueOf(busy.getLocalPort()));
				// An empty server override makes the settings port the target; it is held by busy,
				// so the stub falls back to another port and logs it, while getDesiredStubPort
				// still reports the settings port.
				c.getServerSettings().setServerSocketPortOverride("");
				c.getServerSettings().setServerSocketBindAddressOverride("127.0.0.1");
			});
			int port = listen(settingsPort, new Events(), participate("/", false));
			assertTrue(port != busy.getLocalPort() && port > 0);
			assertEquals(busy.getLocalPort(), settingsPort.getDesiredStubPort().getPort());
			assertTrue(log.contains("The live system port " + busy.getLocalPort() + " is unavailable; the stub listens on another port"), log.toString());

			HttpTransport envOverride = transport(c -> { });
			// The transport-level override wins over both the settings port 8080 and the server
			// override "0".
			envOverride.setTransportPortOverride(overridePort);
			assertEquals(overridePort, listen(envOverride, new Events(), participate("/", false)));
		}
	}

	@Test
	void simulateErrorAndDelayPassThrough() throws Exception {
		HttpServer live = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		live.createContext("/", ex -> {
			// The live server echoes the request URI and whether an x-rit-no-proxy header arrived,
			// so the test can see what pass-through forwarded.
			byte[] body = ("live " + ex.getRequestURI() + " " + ex.getRequestHeaders().containsKey("x-rit-no-proxy")).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/plain");
			ex.sendResponseHeaders(202, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		live.start();
		cleanUp.add(() -> live.stop(0));
		// Pointing the settings port at the live server makes it the pass-through destination.
		HttpTransport transport = transport(c -> c.getCommonSettings().setPort(String.valueOf(live.getAddress().getPort())));
		Events listener = new Events();
		int port = listen(transport, listener, participate("/", false));
		assertEquals(transport, transport.getSupervisor());

		PassThroughProperties error = TEMPLATE.getPassThroughFactory().createDefaultProperties();
		// The default pass-through properties hold simulate-error behaviour; set to 418 "Teapot",
		// they produce that status with an empty body.
		HTTPSimulateErrorProperties props = (HTTPSimulateErrorProperties) error.getBehaviourProperties();
		props.setErrorCode(418);
		props.setStatusText("Teapot");
		PassThroughProperties delay = new PassThroughProperties(HttpTransportTemplate.TYPE);
		// DELAY forwards to the live server: the 202 comes back as-is, with the path and query
		// intact and the no-proxy header present.
		delay.setBehaviour(PassThroughBehaviour.DELAY);

		try (Socket socket = connect(port)) {
			write(socket, "GET /missing HTTP/1.1\r\nHost: x\r\n\r\n");
			transport.getSupervisor().passThrough(context, listener.next(), fmt, error);
			Response r = read(socket);
			assertEquals("HTTP/1.1 418 Teapot", r.status());
			assertEquals("0", r.first("Content-Length"));

			write(socket, "GET /forward?q=1 HTTP/1.1\r\nHost: x\r\n\r\n");
			transport.getSupervisor().passThrough(context, listener.next(), fmt, delay);
			r = read(socket);
			assertEquals("HTTP/1.1 202 Accepted", r.status());
			assertEquals("live /forward?q=1 true", r.text());
		}
	}

	@Test
	void routingRuleSendsTheStubsTrafficToItsServer() throws Exception {
		HttpTransport transport = transport(c -> c.getServerSettings().setServerSocketBindAddressOverride("127.0.0.1"));
		ProxyRoutingRuleTransportContributor contributor = TEMPLATE.getProxyRoutingRuleContributor();

		// The routing condition must name the consumer path and the original port 8080, not the
		// stub port, which is still 0 from the override.
		Proxy.Condition condition = contributor.getCondition(transport, participate("/items", true));
		assertTrue(condition.toString().contains("/items") && condition.toString().contains("PORT(8080)"), condition.toString());
		assertEquals(Proxy.ProxyType.HTTP, contributor.getType(transport));
		assertEquals(8080, transport.getOriginalPort().getPort());
		assertEquals(0, transport.getDesiredStubPort().getPort());
		assertEquals("127.0.0.1", transport.getHost());

		// The activity is requested before any listener exists and read only later, after cleanup
		// is registered; its route port must equal the port startServerOnBehalfOfProxy answers.
		ActivityContributionResult deferred = contributor.getActivity(transport);
		Events listener = new Events();
		cleanUp.add(() -> {
			try {
				transport.removeMessageListener(context, listener);
			} catch (GHException e) {
				throw new IllegalStateException(e);
			}
		});
		Proxy.Activity activity = deferred.getActivity();
		assertEquals(Proxy.Activity.Type.HTTP, activity.getType());
		Proxy.HTTPRoutingActivity.HTTPRoute route = activity.getHttpActivity().getDestinationsList().get(0);
		assertEquals("127.0.0.1", route.getHost());
		assertEquals(transport.getRoutingHost(), route.getHost());
		assertEquals(transport.startServerOnBehalfOfProxy(), route.getPort());
		assertTrue(route.getPort() > 0);
		// The listener is added after the server has started on the route port, and it still
		// receives the routed request.
		transport.addMessageListener(context, listener, participate("/", false), fmt);
		try (Socket socket = connect(route.getPort())) {
			write(socket, "GET /routed HTTP/1.1\r\nHost: x\r\n\r\n");
			assertEquals("/routed", listener.next().getHeader().getChild("URL").getValue());
		}
	}

	@Test
	void theAuthorizationSchemeIsMatchedWhateverItsCase() throws Exception {
		HttpTransport transport = transport(c -> c.getServerSettings().addAuthenticationConfiguration(AuthenticationConfigFactory.createBasic("stub", true)));
		Events listener = new Events();
		int port = listen(transport, listener, participate("/", false));
		try (Socket socket = connect(port)) {
			// The lower-case scheme "basic" still matches the configured Basic scheme, and the
			// header reaches the listener as sent.
			write(socket, "GET /secure HTTP/1.1\r\nHost: x\r\nAuthorization: basic dXNlcjpwYXNz\r\n\r\n");
			A3Message msg = listener.next();
			assertEquals("basic dXNlcjpwYXNz", header(msg, "Authorization"));
			transport.sendReply(context, reply("200", "OK", "in"), msg, fmt);
			assertEquals("in", read(socket).text());
		}
	}

	@Test
	void theErrorEditorOpensForACodeOutsideItsList() {
		HTTPPassThroughFactory factory = (HTTPPassThroughFactory) TEMPLATE.getPassThroughFactory();
		HTTPSimulateErrorProperties props = (HTTPSimulateErrorProperties) factory.createDefaultProperties().getBehaviourProperties();
		// 418 is a code outside the editor's list; building the editor must succeed and must leave
		// the code at 418 rather than replace it.
		props.setErrorCode(418);
		assertNotNull(factory.getSimulateErrorEditComponent(props, null));
		assertEquals(418, props.getErrorCode());
	}
}
