package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.http.message.filter.AbstractFilter;
import com.talnoro.a3.http.utils.HttpMessageListener;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.http.utils.RequestLine;
import com.talnoro.packetcapture.TCPBufferedDataStream;
import com.talnoro.packetcapture.TCPPacketHandlerListener;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.datetime.timeprovider.TimeProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.HeaderGroup;
import org.apache.hc.core5.http.message.StatusLine;

public abstract class HttpMessageSubscriber implements TCPPacketHandlerListener {

	/**
	 * Only one version is defined; getValue returns its text form.
	 */
	public static enum HttpVersion
	{
		VERSION_1_0 ("1.0"); //$NON-NLS-1$


		private final String value;


		private HttpVersion (final String value)
		{
			this.value = value;
		}

		public String getValue ()
		{
			return this.value;
		}
	}

	protected MessageFormatter formatter;

	private List<HttpMessageListener> listeners;

	/**
	 * Holds the readers started for connections so that stopSubscribing can stop them all; readers
	 * whose connection has ended are dropped when the next connection starts.
	 */
	private List<HTTPRequestReplyReader> readers;

	public HttpMessageSubscriber(final MessageFormatter formatter,
	                        final long connectTimeOut,
	                        final String httpTransportAddress,
	                        final String httpTransportPath,
	                        final int httpTransportPort, 
	                        AbstractFilter filter) {
		this.formatter = null;
		this.formatter = formatter;
		this.filter = filter;
		this.listeners = null;
		this.readers = null;
		this.listeners = new ArrayList<HttpMessageListener>();
		this.readers = new ArrayList<HTTPRequestReplyReader>();
	}

	protected abstract void doStart() throws HttpSubscriberException;
	protected abstract void doStop();

	/* default */ void startSubscribing() throws HttpSubscriberException {
		try {
			doStart();
		}
		catch (HttpSubscriberException ex) {
			throw ex;
		}
		catch (RuntimeException ex) {
			throw new HttpSubscriberException(ex.getMessage(), ex);
		}
	}

	/* default */ void stopSubscribing() {
		doStop();
		for (int index = 0; index < this.readers.size (); index++) {
			HTTPRequestReplyReader reader = this.readers.get (index);
			reader.stopReading ();
		}
	}

	// =========================================================================
	// TCPPacketHandlerListener
	// =========================================================================

	public void tcpConnectionStarted(final TCPBufferedDataStream srcDataStream,
	                        final TCPBufferedDataStream dstDataStream,
	                        final String connectionDescription) {
		// Creates one reader per connection, with the source stream carrying requests and the
		// destination stream carrying replies, and starts it before recording it.
		HttpSubscriberRequestReplyReader reader = new HttpSubscriberRequestReplyReader(srcDataStream,
		                                                                           dstDataStream,
		                                                                           connectionDescription);
		reader.startReading ();
		this.readers.removeIf (HTTPRequestReplyReader::hasEnded);
		this.readers.add (reader);
	}

	public void tcpExceptionOccured(final Throwable e) {
		// Any TCP error stops the whole subscriber, not just the failing connection.
		stopSubscribing();
	}

	// =========================================================================
	// MessageListener Management
	// =========================================================================

	/* default */ void addHttpMessageListener(final HttpMessageListener l) {
		// Listeners are compared with equals, so adding the same one twice has no effect.
		if (this.listeners.contains (l) == false) {
			this.listeners.add (l);
		}
	}

	/* default */ void removeHttpMessageListener(final HttpMessageListener l) {
		this.listeners.remove (l);
	}

	public HttpMessageListener[] getHttpMessageListeners ()
	{
		return this.listeners.toArray (new HttpMessageListener[this.listeners.size ()]);
	}

	protected void fireMessageEvent (final A3Message message)
	{
		for (int index = 0; index < this.listeners.size (); index++) {
			HttpMessageListener msgListener = this.listeners.get (index);
			// A new event is built for each listener, with this subscriber as its source.
			TransportEvent msgEvent = new TransportEvent(this, message, "httpTransport"); //$NON-NLS-1$
			msgListener.getTransportMessageListener().onMessage(msgEvent);
		}
	}

	// =========================================================================
	// Inner Classes
	// =========================================================================

	private class HttpSubscriberRequestReplyReader extends HTTPRequestReplyReader
	{
		private static final String CONTENT_TYPE = "Content-Type";

		/**
		 * A per-connection flag that ties a reply to the request before it; it starts true, so a
		 * reply seen before any request is forwarded.
		 */
		private boolean acknowledgeNextReply;
		private final TimeProvider requestTimeProvider;
		private final TimeProvider replyTimeProvider;

		public HttpSubscriberRequestReplyReader(final TCPBufferedDataStream requestStream,
		                                        final TCPBufferedDataStream replyStream,
		                                        final String connectionDescription) {
			super(requestStream, replyStream, connectionDescription);

			this.acknowledgeNextReply = true;
			// The streams serve as time sources, so each message is stamped with its own stream's
			// current time.
			this.requestTimeProvider = requestStream;
			this.replyTimeProvider = replyStream;
		}

		@Override
		protected void requestMessage(final RequestLine requestLine, final HeaderGroup headers, byte[] body, String correlationValue)
		{
			if (body == null) {
				body = EMPTY_BYTES;
			}
			if (filter.accept(requestLine, headers, body)) {
				this.acknowledgeNextReply = true;
				A3Message message;
				try {
					message = HttpUtils.decompileRequest(requestLine.getMethod(), requestLine.getResourceURI(),
					                                     requestLine.getHttpVersion(), headers, body, HttpMessageSubscriber.this.formatter);
					fireMessageEvent(message, this.requestTimeProvider.getCurrentTime(), correlationValue);
				} catch (Exception e) {
					requestError(e.getMessage(), correlationValue);
				}
			}
			else {
				this.acknowledgeNextReply = false;
			}
		}

		@Override
		protected void replyMessage(final StatusLine statusLine, final HeaderGroup headers, byte[] body, String correlationValue)
		{
			if (this.acknowledgeNextReply) 
			{
				if (body == null) {
					body = EMPTY_BYTES;
				}
				A3Message message;
				try {
					message = HttpUtils.decompileReply(Integer.toString(statusLine.getStatusCode()), statusLine.getReasonPhrase(),
					                                   statusLine.getProtocolVersion().toString(), headers, body, HttpMessageSubscriber.this.formatter);
					// set the content type header in message if it is present in the transport
					if (HttpUtils.isBodyAllowed(statusLine.getStatusCode())
						&& formatter.getCompiledType().equals(MimeBodyContent.class.getName())) {
						// This point is reached only when the status allows a body and the
						// formatter compiles to MimeBodyContent; the first Content-Type header is
						// the one used.
						Header contentTypeHeader = headers.getFirstHeader(CONTENT_TYPE);
						if (contentTypeHeader != null) {
							message.setContentType(contentTypeHeader.getValue());
						}
					}
					fireMessageEvent(message, this.replyTimeProvider.getCurrentTime(), correlationValue);
				} catch (Exception e) {
					replyError(e.getMessage(), correlationValue);
				}
			}
			else {
				// While replies are being skipped, a status that HttpUtils.isContinue accepts
				// keeps the flag false, and any other status sets it true. After a rejected
				// request, an interim continue reply and the final reply are both skipped, and
				// later replies are forwarded again.
				this.acknowledgeNextReply = !HttpUtils.isContinue(statusLine.getStatusCode());
			}
		}

		@Override
		protected void requestError(String errorString, String correlationValue) {
			// Errors are delivered as ordinary messages that ignore the filter flag, timestamped
			// from the request stream here and from the reply stream in replyError.
			fireMessageEvent(buildErrorMessage(errorString), this.requestTimeProvider.getCurrentTime(), correlationValue);
		}

		@Override
		protected void replyError(String errorString, String correlationValue) {
			fireMessageEvent(buildErrorMessage(errorString), this.replyTimeProvider.getCurrentTime(), correlationValue);
		}

		/**
		 * Builds a message whose header holds only an errorMessage string field and whose body is
		 * empty; rcvdTimestamp is added afterwards.
		 */
		private A3Message buildErrorMessage(String errorString) {
			// Just tag the error string on to the header.
			MessageField errorMessage = new MessageField("errorMessage", errorString, NativeTypes.STRING.getType());
			DefaultMessage header = new DefaultMessage();
			header.add(errorMessage);
			return new A3Message(header, new DefaultMessage());
		}

		private void fireMessageEvent (final A3Message message, final long currentTime, String correlationValue)
		{
			// Adds the receive time as a datetime header field and the correlation value as the
			// exchangeid property before handing the message to the outer fireMessageEvent.
			message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(currentTime), NativeTypes.DATETIME.getType())); //$NON-NLS-1$
			message.addProperty("exchangeid", correlationValue); //$NON-NLS-1$
			HttpMessageSubscriber.this.fireMessageEvent(message);
		}
	}
	
	private final static byte[] EMPTY_BYTES = new byte[0];
	
	/**
	 * Set once in the constructor and applied only to requests; replies follow its result through
	 * acknowledgeNextReply.
	 */
	private final AbstractFilter filter;
}
