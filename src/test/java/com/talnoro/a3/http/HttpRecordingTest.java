/*
 * Drives HttpTransport's recording paths without a real network. TCPPacketHandler.capture feeds
 * made-up TCP streams to the capture device, a RecordingProxy serves as the external proxy source,
 * and Watch consumers built by watch keep only exchanges under a resource path. Each test builds a
 * transport from the template, registers a listener or monitor, pushes traffic and reads events
 * from a BlockingQueue with a timeout, so a missing event fails rather than hangs. A request and
 * its reply share the exchangeid property, which the tests use to pair them instead of relying on
 * arrival order. Listeners are removed in finally, after which capture reports 0.
 */
package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.vie.comms.proxy.RecordingProxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.hcl.onetestapi.otsclient.events.HttpMessage;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.http.utils.HttpConsumer;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.lang.Providers;
import com.talnoro.packetcapture.TCPBufferedDataStream;
import com.talnoro.packetcapture.TCPPacketHandler;
import com.talnoro.utils.recording.RecordingMethod;
import com.talnoro.utils.throwable.GHException;

import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Recording through the transport: packet capture, the recording proxy, the monitor source, header reuse. */
class HttpRecordingTest {

	private static final String HOST = "127.0.0.1";
	private static final int PORT = 8080;
	/** The transport type as HttpPlugin builds it for the host. */
	private static final TransportTemplate TEMPLATE = (TransportTemplate) new HttpPlugin().getInstance("com.talnoro.a3.http.HttpTransportTemplate");

	/**
	 * Host and port match the server side that capture gives each connection, and server socket
	 * port 0 lets the system pick a free port; the recording method goes into the saved config
	 * under recType after saveState.
	 */
	private static HttpTransport transport(RecordingMethod method) throws GHException {
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost(HOST);
		htc.getCommonSettings().setPort(String.valueOf(PORT));
		htc.getServerSettings().setServerSocketPortOverride("0");
		Config config = new SimpleXMLConfig();
		htc.saveState(config);
		config.set("recType", method);
		return (HttpTransport) TEMPLATE.createTransport(config);
	}

	/** A Watch consumer of the given path. */
	private static Config watch(String path) {
		// Saved as a Watch consumer of the text message type; with /shop it lets /shop/orders and
		// /shop/cart through and filters out /other, as the capture test shows.
		HttpConsumer consumer = new HttpConsumer();
		consumer.setConsumerType(HttpConsumerTypes.Watch);
		consumer.setMessageType("http.text.message.type");
		consumer.getWatchProperties().setResourceUrl(path);
		Config config = new SimpleXMLConfig();
		consumer.saveState(config);
		return config;
	}

	/**
	 * Collects every event; next waits at most five seconds and fails the test on timeout, while
	 * tests that must see nothing arrive poll events directly.
	 */
	private static final class Collector implements TransportListener {
		final BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();

		@Override
		public void onMessage(TransportEvent event) {
			events.add(event);
		}

		@Override
		public void destroy() {
		}

		TransportEvent next() throws InterruptedException {
			TransportEvent e = events.poll(5, TimeUnit.SECONDS);
			assertNotNull(e, "no event");
			return e;
		}
	}

	/** Feeds one captured connection to the capture device the transport listens on. */
	private static int capture(String requests, String replies) {
		// Requests go on the client stream stamped 1000 and replies on the server stream stamped
		// 2000, and the monitor test reads 1000 back as the request's timestamp. ISO-8859-1 turns
		// each char into one byte. Both streams are closed so the connection is complete before it
		// is handed over. The tests expect 1 while a listener is registered and 0 once it is
		// removed.
		TCPBufferedDataStream client = new TCPBufferedDataStream();
		TCPBufferedDataStream server = new TCPBufferedDataStream();
		client.append(requests.getBytes(StandardCharsets.ISO_8859_1), 1000);
		server.append(replies.getBytes(StandardCharsets.ISO_8859_1), 2000);
		client.close();
		server.close();
		return TCPPacketHandler.capture("", "10.0.0.9", HOST, PORT, client, server);
	}

	private static String text(A3Message m) throws GHException {
		return TextMessageFormatter.getTextFromMessageBody(m.getBody());
	}

	/**
	 * Returns null when the header has no such child; the chunked test uses this to skip replies,
	 * which carry no URL.
	 */
	private static String field(A3Message m, String name) {
		MessageField f = m.getHeader().getChild(name);
		return f == null ? null : String.valueOf(f.getValue());
	}

	@Test
	void packetCaptureDeliversAcceptedExchangesWithSharedIds() throws Exception {
		HttpTransport transport = transport(RecordingMethod.PCAP);
		Collector listener = new Collector();
		transport.addMessageListener(null, listener, watch("/shop"), new HttpTransportMessageFormatter());
		try {
			// Both exchanges of the first connection run pipelined over one stream; only the
			// /shop/orders pair matches the watch, yet capture reports the connection all the
			// same.
			assertEquals(1, capture("GET /shop/orders HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n"
					+ "GET /other HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n",
					"HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok"
					+ "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"));
			assertEquals(1, capture("POST /shop/cart HTTP/1.1\r\nContent-Length: 3\r\n\r\nabc",
					"HTTP/1.1 201 Created\r\nContent-Length: 0\r\n\r\n"));
			Map<String, List<A3Message>> byExchange = new HashMap<>();
			// Four events are expected, a request and a reply for each accepted exchange; grouping
			// by exchangeid keeps the check independent of delivery order.
			for (int i = 0; i < 4; i++) {
				A3Message m = listener.next().getMessage();
				assertTrue(m.getHeader().getChild("rcvdTimestamp").getValue() instanceof Date);
				byExchange.computeIfAbsent((String) m.getProperty("exchangeid"), k -> new ArrayList<>()).add(m);
			}
			assertNull(listener.events.poll(300, TimeUnit.MILLISECONDS), "the /other exchange is filtered out");
			List<String> seen = new ArrayList<>();
			for (List<A3Message> exchange : byExchange.values()) {
				assertEquals(2, exchange.size());
				// In each group the request comes before its reply, so get(0) gives the URL and
				// get(1) the status code; empty bodies show as [].
				seen.add(field(exchange.get(0), "URL") + " [" + text(exchange.get(0)) + "] " + field(exchange.get(1), "StatusCode")
						+ " [" + text(exchange.get(1)) + "]");
			}
			// HashMap order is unspecified, so the lines are sorted before comparison.
			seen.sort(null);
			assertEquals(Arrays.asList("/shop/cart [abc] 201 []", "/shop/orders [] 200 [ok]"), seen);
		} finally {
			transport.removeMessageListener(null, listener);
		}
		assertEquals(0, capture("GET /shop HTTP/1.1\r\n\r\n", "HTTP/1.1 200 OK\r\n\r\n"), "capture stops with the listener");
	}

	@Test
	void proxyRecordsTheRuleConditionsExchanges() throws Exception {
		HttpTransport transport = transport(RecordingMethod.PROXY);
		// The proxy and the listener's calling context carry the same token, which the transport
		// needs to place its recording rule on the proxy, as the refused-token case below shows.
		RecordingProxy proxy = new RecordingProxy("secret");
		transport.setExternalProxySource(proxy);
		Collector listener = new Collector();
		transport.addMessageListener(CallingContexts.of(null, null, new ObjectCommunicatorImpl.SecurityToken("secret")), listener,
				watch("/shop"), new HttpTransportMessageFormatter());
		// The first event is a progress event at level 0, sent once the rule is in place and
		// before any traffic.
		assertEquals(0, listener.next().getLevel(), "progress: the rule is in place");
		assertEquals(1, proxy.getRules().size());

		HttpMessage request = new HttpMessage(HttpMessage.HttpMessageType.REQUEST, "GET", "/shop/orders?id=1", "HTTP/1.1", 0,
				Arrays.asList(new HttpMessage.Header("Accept", "text/plain")), null);
		HttpMessage reply = new HttpMessage(HttpMessage.HttpMessageType.RESPONSE, null, null, "HTTP/1.1", 200, "OK",
				Arrays.asList(new HttpMessage.Header("Content-Type", "text/plain")), "ok".getBytes(StandardCharsets.UTF_8));
		// Only the exchange inside the rule's condition reaches the listener, as a request and a
		// reply sharing an exchangeid; the /other one is counted as 0 and produces no events.
		assertEquals(0, proxy.exchange(HOST, PORT, new HttpMessage(HttpMessage.HttpMessageType.REQUEST, "GET", "/other", "HTTP/1.1", 0,
				new ArrayList<>(), null), reply), "outside the rule's condition");
		assertEquals(1, proxy.exchange(HOST, PORT, request, reply));
		A3Message req = listener.next().getMessage();
		A3Message rep = listener.next().getMessage();
		assertEquals("/shop/orders?id=1", field(req, "URL"));
		assertEquals("OK", field(rep, "ReasonPhrase"));
		assertEquals(req.getProperty("exchangeid"), rep.getProperty("exchangeid"));
		assertNotNull(rep.getHeader().getChild("rcvdTimestamp"));

		transport.removeMessageListener(null, listener);
		assertTrue(proxy.getRules().isEmpty(), "the rule goes with the listener");
	}

	@Test
	void proxyRecordingNeedsAProxyThatAcceptsTheRule() throws Exception {
		// Each failed add leaves a level 2 event already queued when the exception comes back, so
		// poll needs no wait. The first add fails with no proxy source at all, the second with a
		// proxy whose token differs from the calling context's.
		HttpTransport transport = transport(RecordingMethod.PROXY);
		Collector listener = new Collector();
		assertThrows(GHException.class, () -> transport.addMessageListener(null, listener, watch("/shop"), new HttpTransportMessageFormatter()));
		assertEquals(2, listener.events.poll().getLevel(), "no proxy source");

		transport.setExternalProxySource(new RecordingProxy("secret"));
		assertThrows(GHException.class, () -> transport.addMessageListener(CallingContexts.of(null, null, new ObjectCommunicatorImpl.SecurityToken("wrong")),
				listener, watch("/shop"), new HttpTransportMessageFormatter()));
		assertEquals(2, listener.events.poll().getLevel(), "refused token");
	}

	@Test
	void monitorReceivesBothDirections() throws Exception {
		// An empty watch path still lets /shop/orders through. The monitor is added with direction
		// UNKNOWN, yet the events come out as REQUEST and REPLY, described by the request line and
		// the status, with a shared correlation value.
		HttpTransport transport = transport(RecordingMethod.PCAP);
		BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
		MonitorEventListener monitor = new MonitorEventListener() {
			@Override
			public void eventReceived(EventController control, String id, UnmaskedMonitorEvent event) {
				events.add(event);
			}

			@Override
			public void information(String id, String details, int level, Throwable cause) {
			}
		};
		assertEquals(HttpTransport.MONITORABLE_SOURCE_TYPE, transport.getMonitorSourceType());
		transport.addMonitor("m1", watch(""), monitor, DirectionType.UNKNOWN, null);
		capture("GET /shop/orders HTTP/1.1\r\n\r\n", "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n");
		UnmaskedMonitorEvent request = events.poll(5, TimeUnit.SECONDS);
		UnmaskedMonitorEvent reply = events.poll(5, TimeUnit.SECONDS);
		assertEquals(DirectionType.REQUEST, request.getDirection());
		assertEquals("GET /shop/orders", request.getDescription());
		assertEquals(DirectionType.REPLY, reply.getDirection());
		assertEquals("200 - OK", reply.getDescription());
		assertEquals(request.getCorrelationValue(), reply.getCorrelationValue());
		// The request's timestamp is the client stream's 1000, not the wall clock.
		assertEquals(1000, request.getTimestamp());
		assertTrue(transport.removeMonitor("m1"));
	}

	@Test
	void reuseTransformerMakesARecordedHeaderReusable() throws Exception {
		// The root resource path /api is set on the live configuration after creation, and the
		// transform strips it from the recorded /api/orders. Of the three recorded headers only
		// X-Trace stays; Host and User-Agent go, and the version HTTP/1.1 becomes 1.1.
		HttpTransport transport = transport(RecordingMethod.PCAP);
		transport.getTransportConfiguration().getCommonSettings().setRootResourcePath("/api");
		TransportTemplate template = TEMPLATE;
		A3Message recorded = com.talnoro.a3.http.utils.HttpUtils.decompileRequest("GET", "/api/orders", "HTTP/1.1",
				headers("Host", "shop", "User-Agent", "x", "X-Trace", "7"), new byte[0], new HttpTransportMessageFormatter());
		MessageFieldNode header = MessageFieldConversionUtils.createMessageFieldNode(new MessageField("header", recorded.getHeader()));
		AbstractMessageHeaderReuseTransformer transformer = template.getMessageHeaderReuseTransformer();
		// Providers.of(transport) gives the transformer the transport whose settings it reads, and
		// the transformer's own optional transformations are passed as the ones to run.
		transformer.transform(header, Providers.of(transport), transformer.getOptionalTransformations());
		assertEquals("/orders", MessageFieldNodes.getNodeAtPath(header, "URL").getExpression());
		assertEquals("1.1", MessageFieldNodes.getNodeAtPath(header, "httpDetails", "Version").getValue());
		MessageFieldNode httpHeaders = MessageFieldNodes.getNodeAtPath(header, "httpDetails", "httpHeaders");
		assertEquals(1, httpHeaders.getChildCount());
		assertEquals("X-Trace", httpHeaders.getChild(0).getName());

		// The stub server started for a proxy answers on the returned port until the
		// handshake-failed listener reinitialises the transport; afterwards that port refuses
		// connections.
		int stubPort = transport.startServerOnBehalfOfProxy();
		new Socket(HOST, stubPort).close();
		template.getHandshakeFailedListener(transport).onHandshakeFailed();
		assertThrows(ConnectException.class, () -> new Socket(HOST, stubPort).close(), "the reinitialised transport has no stub server");
	}

	/**
	 * Arguments alternate name and value and must come in pairs.
	 */
	private static org.apache.hc.core5.http.message.HeaderGroup headers(String... nameValues) {
		org.apache.hc.core5.http.message.HeaderGroup group = new org.apache.hc.core5.http.message.HeaderGroup();
		for (int i = 0; i < nameValues.length; i += 2) {
			group.addHeader(new org.apache.hc.core5.http.message.BasicHeader(nameValues[i], nameValues[i + 1]));
		}
		return group;
	}

	@Test
	void aChunkedRequestWithATrailerLeavesTheNextRequestWhole() throws Exception {
		// The POST body is one 3-byte chunk, the zero chunk and a trailer line; unless the parser
		// also consumes the trailer and the blank line after it, the GET that follows would be
		// read from the wrong offset. Replies have no URL field and are skipped, leaving the two
		// request bodies.
		HttpTransport transport = transport(RecordingMethod.PCAP);
		Collector listener = new Collector();
		transport.addMessageListener(null, listener, watch("/shop"), new HttpTransportMessageFormatter());
		try {
			assertEquals(1, capture("POST /shop/a HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n0\r\nX-Sum: 1\r\n\r\n"
					+ "GET /shop/b HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n",
					"HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\na"
					+ "HTTP/1.1 200 OK\r\nContent-Length: 1\r\n\r\nb"));
			List<String> urls = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				A3Message m = listener.next().getMessage();
				if (field(m, "URL") != null) {
					urls.add(field(m, "URL") + " [" + text(m) + "]");
				}
			}
			urls.sort(null);
			assertEquals(Arrays.asList("/shop/a [abc]", "/shop/b []"), urls);
		} finally {
			transport.removeMessageListener(null, listener);
		}
	}

	@Test
	void anExchangeThatCannotBeDecodedArrivesAsErrors() throws Exception {
		// Both sides claim gzip encoding over bodies that are not gzip data, and each still
		// arrives as a message, with an errorMessage header field.
		HttpTransport transport = transport(RecordingMethod.PCAP);
		Collector listener = new Collector();
		transport.addMessageListener(null, listener, watch("/shop"), new HttpTransportMessageFormatter());
		try {
			assertEquals(1, capture("POST /shop/z HTTP/1.1\r\nContent-Encoding: gzip\r\nContent-Length: 3\r\n\r\nabc",
					"HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: 2\r\n\r\nok"));
			assertNotNull(field(listener.next().getMessage(), "errorMessage"), "the request");
			assertNotNull(field(listener.next().getMessage(), "errorMessage"), "the reply");
		} finally {
			transport.removeMessageListener(null, listener);
		}
	}

	@Test
	void aChunkCutShortIsAnError() {
		// The chunk header announces five bytes but only two follow before the stream ends, and
		// reading the chunked body must throw instead of returning a short body.
		byte[] cut = "5\r\nab".getBytes(StandardCharsets.ISO_8859_1);
		assertThrows(Exception.class, () -> com.talnoro.a3.http.utils.HttpUtils.getChunkedBodyBytes(
				new org.apache.hc.core5.http.impl.io.SessionInputBufferImpl(64), new java.io.ByteArrayInputStream(cut)));
	}
}
