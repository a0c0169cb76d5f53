/*
 * Serves one accepted HTTP connection: processSocket registers the socket in a TCPSocketCache,
 * then loops reading a request, choosing listeners with getEligibleListeners, optionally
 * authenticating through doAuthentication, reading the body once with BodyReader and giving each
 * chosen listener its own A3Message from createA3MessageFromRequest. After each request it waits
 * on the cache for dispatch before reading the next request from the same socket. Any Throwable
 * ends the loop: the socket is closed and removed from the cache, and if a request was in progress
 * every registered listener gets an error event.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.http.HttpTransport;
import com.talnoro.a3.http.message.filter.AggregatedFilter;
import com.talnoro.a3.http.utils.HttpMessageListener;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;
import com.talnoro.tcpserver.TCPWorker;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.predic8.membrane.core.http.HeaderField;
import com.predic8.membrane.core.http.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

class HttpWorker extends TCPWorker {
	private final HttpTransport m_transport;
	private String m_responseCode;
	private final String m_reasonPhrase;
	private final HttpAuthenticationContext m_authenticationContext;
	
	HttpWorker(HttpTransport transport, String responseCode, String reasonPhrase, HttpAuthenticationContext authenticationContext) {
		m_transport = transport;
		m_responseCode = responseCode;
		m_reasonPhrase = reasonPhrase;
		m_authenticationContext = authenticationContext;

		// A null or empty code falls back to "503"; the reason phrase is kept as given, even when
		// null.
		if (m_responseCode == null || m_responseCode.equals("")) {
			m_responseCode = "503";
		}
	}

	/**
	 * Builds one listener's message: that listener's formatter decodes the request line, headers
	 * and shared body, then the receive time is added as a DATETIME header field, and the socket
	 * key, the handled flag and, when present, the token are attached as properties.
	 */
	private A3Message createA3MessageFromRequest(Request reqMsg, MessageFormatter formatter, byte[] body, long receivedTime, String socketKey, AtomicBoolean handledProperty, String authorisationToken) throws GHException {
		HeaderGroup group = new HeaderGroup();
		populateHeaderGroup(reqMsg, group);

		A3Message msg = HttpUtils.decompileRequest(reqMsg.getMethod(), reqMsg.getPathAndQuery(), reqMsg.getVersion(), group, body, formatter);
		msg.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(receivedTime), NativeTypes.DATETIME.getType()));
		msg.addProperty("sockid", socketKey);
		msg.addProperty("handled", handledProperty);
		if (authorisationToken != null) {
			msg.addProperty("finalAuthToken", authorisationToken);
		}
		
		return msg;
	}
	
	/**
	 * Returns the accepting listeners, in the map's iteration order, up to the first one whose
	 * filter priority differs from the previous match. For example, if the accepting filters come
	 * in priorities P1, P1, P2, P1, only the first two listeners are returned. With no accepting
	 * filter the list is empty, and processSocket then sends the configured response.
	 */
	private List<HttpMessageListener> getEligibleListeners(Request reqMsg) {
		final List<HttpMessageListener> ret = new ArrayList<HttpMessageListener>();
		
		Map<TransportListener, HttpMessageListener> listenerMap = m_transport.getRequestListeners();
		// Holds the map's monitor while iterating; the error path in processSocket locks the same
		// map.
		synchronized (listenerMap) {
			AggregatedFilter lastMatchedFilter = null;
			for (HttpMessageListener msgListener : listenerMap.values()) {
				AggregatedFilter filter = msgListener.getMessageFilter();
				if (!filter.accept(reqMsg)) {
					continue;
				}
				
				if (lastMatchedFilter != null && lastMatchedFilter.comparePriority(filter) != 0 ) {
					// only listeners whose filters share the priority of the first match are eligible
					return ret;
				}
				
				lastMatchedFilter = filter;
				ret.add(msgListener);
			}
		}
		return ret;
	}

	@Override
	protected void processSocket(Socket socket, TCPSocketCache cache, long timeout) {
		// The key is host address, port and a value from the static counter: address a.b.c.d, port
		// 52311 and counter 7 give "a.b.c.d:52311:7". The counter keeps keys distinct for
		// connections from the same address and port.
		String socketKey = new StringBuilder().append(socket.getInetAddress().getHostAddress()).append(":").append(socket.getPort()).append(":").append(counter.getAndIncrement()).toString() ;
		TCPSocketWrapper sw = cache.cacheSocket(socketKey, socket, timeout);
		// workerStarted runs before the cache result is checked, so it is called even when caching
		// fails.
		workerStarted();
		if (sw == null) {
			Logger.getLogger(getClass().getName()).warning(new StringBuilder().append("Failed to cache: ").append(socketKey).toString());
			return;
		}

		Request reqMsg = null;
		try {
			// For TLS sockets, getSession starts the handshake if it has not yet happened, before
			// any request bytes are read.
			if (socket instanceof SSLSocket){
				final SSLSocket sslSocket = (SSLSocket) socket;
				sslSocket.getSession();
			}
			
			while (true) {
				// Taken before the blocking read, so on a kept-alive connection it marks when the
				// worker began waiting, not when the request arrived.
				final long receivedTime = System.currentTimeMillis();
				reqMsg = X_getRequestObject(socket.getInputStream());
				
				final List<HttpMessageListener> listeners = getEligibleListeners(reqMsg);
				
				if (listeners.size() > 0) {
					final BodyReader bodyReader = new BodyReader(socket, reqMsg);
					String authorisationToken = null;
					
					// Authentication runs only when some listener would take the request. A null
					// result means the connection is finished (a challenge was sent, or a
					// handshake read failed). A rejected request throws and is reported in the
					// catch block.
					if (m_authenticationContext.isAuthenticationEnabled()) { 
						AuthenticationResultFactory.AuthenticationResult result = doAuthentication(socket, reqMsg, bodyReader);
						if (result == null) {
							cache.removeSocket(socketKey);
							return;
						}
						// a connection-based handshake may have read further requests: deliver the final one
						reqMsg = bodyReader.getRequest();
						// Only a success that carries a token sets finalAuthToken, prefixed with
						// "Negotiate ".
						if (result.getResultType() == AuthenticationResultFactory.AuthenticationResultType.SUCCESSFUL_WITH_TOKEN) {
							authorisationToken = "Negotiate " + result.getToken();
						}
					}
										
					// The body is read once, after authentication, so an Expect: 100-continue is
					// answered only for a request that got through; the same array goes to every
					// listener.
					final byte[] body = bodyReader.getBytes();

					// One flag is shared by all messages built from this request, so a change made
					// through one listener's message is seen through the others.
					final AtomicBoolean handledProperty = new AtomicBoolean(false);
					
					for (HttpMessageListener msgListener : listeners) {
						MessageFormatter formatter = msgListener.getMessageFormatter();

						final A3Message msg = createA3MessageFromRequest( reqMsg, formatter, body, receivedTime, socketKey, handledProperty, authorisationToken);
						
						final TransportEvent msgEvent = new TransportEvent(this, msg, "httpTransport");
				
						// each listener receives its own message instance
						msgListener.getTransportMessageListener().onMessage(msgEvent);
					}
				} else {
					
					// no listeners available. so send a 503 or whatever response was specified while
					// configuring
					// HTTP driver.
					HttpUtils.sendServerResponseAndCloseSocket(socket, m_responseCode, m_reasonPhrase);
				}

				// Cleared before waiting, so a failure while waiting or reading the next request
				// closes the socket without an error event. After the no-listener response, the
				// socket is closed and the next read throws, which ends the loop that way.
				reqMsg = null;
				// Passes the socket timeout plus 5000 ms; the loop then reads the next request
				// from the same socket.
				cache.waitForDispatch(socketKey, timeout + 5000);
			}
		} catch (Throwable ex) {
			if (!socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					// ignore me
				}
			}
			
			// Done on every failure path, so the key does not stay in the cache.
			cache.removeSocket(socketKey);
			
			if (reqMsg == null) {
				// no request in progress, so there is nothing to report
				return ;
			}
			
			// Each listener gets a separate error TransportEvent carrying the exception text; the
			// listeners are copied to an array under the map's lock.
			String msg = ExceptionUtils.throwableToString(ex);
			Map<TransportListener, HttpMessageListener> listenerMap = m_transport.getRequestListeners();
			synchronized (listenerMap) {
				HttpMessageListener[] listeners = listenerMap.values().toArray(new HttpMessageListener[] {});
				if (listeners.length > 0) {

					// report the failure to every listener as an error event
					for (HttpMessageListener msgListener : listeners) {
						final TransportEvent tme = new TransportEvent(this, msg, 1, "httpTransport");
						msgListener.getTransportMessageListener().onMessage(tme);
					}
				}
			}
		}
	}
	
	/**
	 * Acts on the result type from the context's authorise. FAILED sends the configured response,
	 * closes the socket and throws. REQUIRE_AUTHENTICATION sends the challenge and returns null.
	 * PERFORM_CONNECTION_BASED_HANDSHAKE repeats send-and-read rounds on the same socket until
	 * another type comes back. Any other result is returned for processSocket to use.
	 */
	private AuthenticationResultFactory.AuthenticationResult doAuthentication(Socket socket, Request reqMsg, BodyReader bodyReader) throws IOException {
		if (HttpAuthenticationContext.s_debug) {
			System.out.println("Request message received ---------------------------------- ");
		}
		AuthenticationResultFactory.AuthenticationResult result = m_authenticationContext.authorise(reqMsg);
		if (result.getResultType() == AuthenticationResultFactory.AuthenticationResultType.FAILED) {
			//reject and close connection
			HttpUtils.sendServerResponseAndCloseSocket(socket, m_responseCode, m_reasonPhrase);
			if (HttpAuthenticationContext.s_debug) {
				System.out.println(" -- AUTHENTICATION FAILED --");
				System.out.println(" ---------------------------------- End of authorization\n");
			}
			throw new IOException(new StringBuilder().append("Could not authenticate the request: ").append(result.getErrorMessage()).toString());
		} 
		
		if (result.getResultType() == AuthenticationResultFactory.AuthenticationResultType.REQUIRE_AUTHENTICATION) {
			//send the authentication challenge
			HttpUtils.sendServerResponse(socket, 
					result.getResponseDetails().getResponseCode(), 
					result.getResponseDetails().getResponseString(), 
					result.getResponseDetails().getResponseHeaders(), 
					true, false);
			if (HttpAuthenticationContext.s_debug) {
				System.out.println(" -- CHALLENGE METHOD RETURNED --");
				System.out.println(" ---------------------------------- End of authorization\n");
			}
			return null; //stop processing this connection
		} 

		// Each round answers with the scheme's response and drains the current request's body so
		// the stream sits at the next request. It then reads that request into bodyReader and
		// authorises it again. A read or authorise exception closes the socket and returns null.
		while (result.getResultType() == AuthenticationResultFactory.AuthenticationResultType.PERFORM_CONNECTION_BASED_HANDSHAKE) {
			HttpUtils.sendServerResponse(socket,
					result.getResponseDetails().getResponseCode(), 
					result.getResponseDetails().getResponseString(), 
					result.getResponseDetails().getResponseHeaders(), 
					true, true);
			
			bodyReader.ensureOriginalMessageBodyClearedFromStream();
			try {
				bodyReader.nextRequest(X_getRequestObject(socket.getInputStream()));
				result = m_authenticationContext.authorise(bodyReader.getRequest());
			} catch (Exception e) {
				socket.close();
				if (HttpAuthenticationContext.s_debug) {
					System.out.println(" -- FAILED TO READ CONNECTION BASED AUTHENTICATION RESPONSE --");
					System.out.println(" ---------------------------------- End of authorization\n");
				}
				return null;
			}
		}
		
		// The handshake can end in FAILED, which is handled the same way as an immediate failure.
		if (result.getResultType() == AuthenticationResultFactory.AuthenticationResultType.FAILED) {
			//reject and close connection
			HttpUtils.sendServerResponseAndCloseSocket(socket, m_responseCode, m_reasonPhrase);
			if (HttpAuthenticationContext.s_debug) {
				System.out.println(" -- AUTHENTICATION FAILED --");
				System.out.println(" ---------------------------------- End of authorization\n");
			}
			throw new IOException(new StringBuilder().append("Could not authenticate the request: ").append(result.getErrorMessage()).toString());
		}
		
		if (HttpAuthenticationContext.s_debug) {
			System.out.println(" -- AUTHENTICATION PASSED --");
			System.out.println(" ---------------------------------- End of authorization\n");
		}
		
		return result;
	}

	/**
	 * Reads the next request from the stream.
	 */
	Request X_getRequestObject(InputStream stream) throws Exception {
		// A new Request is made for each call; any parse or I/O exception propagates and, in
		// processSocket, ends the connection through its catch block.
		final Request request = new Request();
		request.read(stream, true);

		return request;
	}

	/**
	 * Copies the request's headers into the HeaderGroup in iteration order, keeping repeated names
	 * as separate entries and skipping null fields and null values.
	 */
	private void populateHeaderGroup(Request request, HeaderGroup group) {
		final Iterator<HeaderField> headers = request.getHeader().iterator();
		while (headers.hasNext()) {
			HeaderField field = headers.next();
			if (field != null) {
				String name = field.getHeaderName().toString();
				addHeaderField(name, field.getValue(), group);
			}
		}
	}
	
	private void addHeaderField(String name, String value, HeaderGroup group) {
		if (value != null) {
			final Header header = new BasicHeader(name, value);
			group.addHeader(header);
		}
	}
	
	/**
	 * Reads a request body at most once per request and caches it in m_body, where null means not
	 * yet read; during a handshake it is pointed at each new request in turn.
	 */
	private static class BodyReader {
		
		private static final String EXPECT_HEADER = "Expect";
		private static final String EXPECT_100_CONTINUE = "100-continue";
		
		private final Socket m_socket;
		private Request m_reqMsg;

		private byte[] m_body = null;

		public BodyReader(final Socket socket, final Request reqMsg) {
			m_socket = socket;
			m_reqMsg = reqMsg;
		}

		public Request getRequest() {
			return m_reqMsg;
		}

		/** The next request of a connection-based handshake; its body is read as the original one was. */
		public void nextRequest(Request reqMsg) {
			m_reqMsg = reqMsg;
			m_body = null;
		}
		
		/**
		 * Drains the body only when it is surely on the stream. A client that sent Expect:
		 * 100-continue waits for the 100 response, which this method never sends, so reading its
		 * body here would block.
		 */
		public void ensureOriginalMessageBodyClearedFromStream() throws IOException {
			if (m_body == null) {
				final String exp = m_reqMsg.getHeader().getFirstValue(EXPECT_HEADER);
				
				//unless the client is waiting for a 100-Continue, its body is on the stream, so read it off.
				if (exp == null || !exp.equalsIgnoreCase(EXPECT_100_CONTINUE)) {
					m_body = performBodyRead(m_socket, m_reqMsg);
				}
			}
		}

		/**
		 * The first call sends the 100 Continue if needed, then reads; later calls return the
		 * cached array, including one already read by ensureOriginalMessageBodyClearedFromStream.
		 */
		public byte[] getBytes() throws IOException {
			if (m_body == null) {
				perform100Continue(m_socket, m_reqMsg);
				
				m_body = performBodyRead(m_socket, m_reqMsg);
			}
			
			return m_body;
		}
		
		/**
		 * A length of -1 means there is no Content-Length; then a chunked body is read to the end
		 * of its stream. With neither, the result is an empty array, so callers never get null.
		 */
		private byte[] performBodyRead(Socket socket, Request reqMsg) throws IOException {
			byte[] body = null;
			int contentLength = reqMsg.getBody().getLength();
			if (contentLength != -1) {
				body = getBodyBytes(contentLength, reqMsg.getBody().getBodyAsStream());
			} else if (HttpUtils.isChunkedData(reqMsg.getHeader())) {
				body = getBodyBytes(reqMsg.getBody().getBodyAsStream());
			}

			if (body == null) {
				body = new byte[0];
			}
			
			return body;
		}

		/**
		 * Writes the interim response only for Expect: 100-continue (any case) on a request whose
		 * version is "1.1"; other Expect values and versions get nothing.
		 */
		private void perform100Continue(Socket socket, Request reqMsg) throws IOException {
			final String exp = reqMsg.getHeader().getFirstValue(EXPECT_HEADER);
			
			//Anything except Expect: 100-continue we can ignore
			if (exp != null) {
				if (exp.equalsIgnoreCase(EXPECT_100_CONTINUE)) {
					if ("1.1".equals(reqMsg.getVersion())) { //if we're going to send a 100-Continue then we need to be talking 1.1
						socket.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes());
						socket.getOutputStream().flush();
					}
				}
			}
		}

		/**
		 * Allocates the declared length and copies each read of up to 2048 bytes at the running
		 * offset until the stream reports its end; a null stream gives an empty array.
		 */
		private byte[] getBodyBytes(int length, InputStream bodyStream) throws IOException {
			byte[] array = new byte[0];
			if (bodyStream != null) {
				array = new byte[length];
				int marker = 0;
				boolean endOfStream = false;
				while (!endOfStream) {
					byte[] buffer = new byte[2048];
					int count = bodyStream.read(buffer);
					if (count == -1) {
						endOfStream = true;
					} else {
						byte[] trimmed = new byte[count];
						System.arraycopy(buffer, 0, trimmed, 0, count);
						System.arraycopy(trimmed, 0, array, marker, trimmed.length);
					}
					marker += count;
				}

				return array;
			}
			return array;
		}

		/**
		 * Reads one byte at a time until the end of the stream, for bodies whose length is not
		 * known in advance.
		 */
		private byte[] getBodyBytes(InputStream bodyStream) throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int next = bodyStream.read();
			while (next > -1) {
				bos.write(next);
				next = bodyStream.read();
			}

			bos.flush();
			byte[] array = bos.toByteArray();
			bos.close();

			return array;
		}
	}
	
	/**
	 * Static, so every HttpWorker draws from one sequence; getAndIncrement gives each connection a
	 * distinct suffix even across threads.
	 */
	static AtomicInteger counter = new AtomicInteger(0);
}
