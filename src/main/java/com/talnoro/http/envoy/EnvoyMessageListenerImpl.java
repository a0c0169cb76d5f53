/*
 * Turns Envoy tap traces into paired HTTP request and reply messages on a subscribe queue.
 * Starting the queue registers this listener with EnvoyProxyCaptureManager.INSTANCE, and stopping
 * it unregisters it. Each responseReceived call decodes the trace's request and runs it through
 * the filter, and only when the request is accepted does it also decode the response. Both
 * messages get a receive timestamp and a shared random exchange id and are queued with addMessage;
 * doProcess later hands each queued object to every registered Processor. Capture exceptions are
 * passed on to the registered exception listeners.
 */
package com.talnoro.http.envoy;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.http.HttpMessageSubscriber;
import com.talnoro.a3.http.message.filter.AbstractFilter;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.http.utils.RequestLine;
import com.talnoro.http.envoy.model.EnvoyTapBufferedTrace;
import com.talnoro.http.envoy.model.EnvoyTapMessageKeyValuePair;
import com.talnoro.http.envoy.model.EnvoyTapMessageRequest;
import com.talnoro.http.envoy.model.EnvoyTapMessageResponse;
import com.talnoro.http.envoy.model.EnvoyTapResponse;
import com.talnoro.packetcapture.TCPPacketExceptionListener;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.throwable.SubscriberException;

import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

class EnvoyMessageListenerImpl extends SubscribeQueue implements EnvoyMessageListener {

    /**
     * Envoy reports the method, path, authority, scheme and status as pseudo-headers whose names
     * start with ":"; these keys pick them out of the plain key/value list.
     */
    private static final String HTTP_METHOD_ENVOY_HEADER = ":method";
    private static final String REQUEST_PATH_ENVOY_HEADER = ":path";
    private static final String REQUEST_AUTHORITY_ENVOY_HEADER = ":authority";
    private static final String REQUEST_SCHEME_ENVOY_HEADER = ":scheme";
    private static final String HTTP_STATUS_ENVOY_HEADER = ":status";
    private static final String ENVOY_HEADER_PREFIX = ":";

    private final EnvoyProxyCaptureConfig envoyProxyCaptureConfig;
    private final AbstractFilter filter;
    private final MessageFormatter messageFormatter;
    /**
     * Copy-on-write lists let processors and exception listeners be added or removed while another
     * thread is iterating them.
     */
    private final List<Processor> processors = new CopyOnWriteArrayList<>();
    private final List<TCPPacketExceptionListener> listeners = new CopyOnWriteArrayList<>();

    EnvoyMessageListenerImpl(final AbstractFilter filter, final MessageFormatter messageFormatter, EnvoyProxyCaptureConfig envoyProxyCaptureConfig) {
        this.filter = filter;
        this.messageFormatter = messageFormatter;
        this.envoyProxyCaptureConfig = envoyProxyCaptureConfig;
    }

    @Override
    protected boolean start() throws SubscriberException {
        // Registers with the shared EnvoyProxyCaptureManager singleton, which stop undoes; start
        // always reports success.
        EnvoyProxyCaptureManager.INSTANCE.addListener(this);
        return true;
    }

    @Override
    protected void stop() {
        EnvoyProxyCaptureManager.INSTANCE.removeListener(this);
    }

    @Override
    protected boolean doProcess(final Object message) {
        // Every processor sees each message, and the method always returns true whatever the
        // processors do.
        for (final Processor processor : processors) {
            processor.doProcess(message);
        }

        return true;
    }

    void addProcessor(final Processor processor) {
        processors.add(processor);
    }

    void removeProcessor(final Processor processor) {
        processors.remove(processor);
    }

    void addExceptionListener(TCPPacketExceptionListener listener) {
        listeners.add(listener);
    }

    void removeExceptionListener(TCPPacketExceptionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void responseReceived(final EnvoyTapResponse envoyTapResponse) {
        // The version is always the VERSION_1_0 value, regardless of the traced exchange.
        final String httpVersion = HttpMessageSubscriber.HttpVersion.VERSION_1_0.getValue();
        // One fresh id per trace is stored as "exchangeid" on both the request and the response,
        // which links the pair.
        final String correlationId = UUID.randomUUID().toString();

        // The response is decoded only when the request passed the filter, so a rejected request
        // drops the whole exchange.
        if (createRequest(envoyTapResponse, correlationId, httpVersion)) {
            createResponse(envoyTapResponse, correlationId, httpVersion);
        }
    }

    private boolean createRequest(final EnvoyTapResponse envoyTapResponse, final String correlationId, final String httpVersion) {

        final EnvoyTapBufferedTrace trace = envoyTapResponse.getHttpBufferedTrace();
        final EnvoyTapMessageRequest request = trace.getRequest();
        // The body arrives Base64-encoded; invalid input makes the decoder throw
        // IllegalArgumentException.
        final byte[] requestBody = Base64.getDecoder().decode(request.getBody().getAsBytes());
        final HeaderGroup requestHeaders = createHeaders(request.getHeaders());
        final String httpMethod = getHeaderValue(request.getHeaders(), HTTP_METHOD_ENVOY_HEADER);
        final String uri = getHeaderValue(request.getHeaders(), REQUEST_SCHEME_ENVOY_HEADER) + "://" + getHeaderValue(request.getHeaders(), REQUEST_AUTHORITY_ENVOY_HEADER)
                + getHeaderValue(request.getHeaders(), REQUEST_PATH_ENVOY_HEADER);
        // Timestamps are taken when this listener handles the trace, not read from the trace.
        final long requestTime = System.currentTimeMillis();
        try {
            // The request line "METHOD URI VERSION" is assembled only for the filter; the message
            // itself is decoded from the separate parts.
            final RequestLine requestLine = new RequestLine(httpMethod + " " + uri + " " + httpVersion);

            // The filter sees headers with the pseudo-headers already removed by createHeaders.
            if (!filter.accept(requestLine, requestHeaders, requestBody)) {
                return false; // Discard the pair.
            }

            final A3Message message = HttpUtils.decompileRequest(httpMethod, uri, httpVersion, requestHeaders, requestBody, messageFormatter);

            message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(requestTime), NativeTypes.DATETIME.getType()));
            message.addProperty("exchangeid", correlationId);

            addMessage(message);

            return true;

        } catch (final GHException | HttpException ex) {
            // Request-line and decoding failures are rethrown unchecked with the whole trace in
            // the text, so they escape responseReceived.
            throw new RuntimeException("Unable to send Request message: " + envoyTapResponse, ex);
        }
    }

    private void createResponse(final EnvoyTapResponse envoyTapResponse, final String correlationId, final String httpVersion) {

        final EnvoyTapBufferedTrace trace = envoyTapResponse.getHttpBufferedTrace();
        final EnvoyTapMessageResponse response = trace.getResponse();
        final byte[] responseBody = Base64.getDecoder().decode(response.getBody().getAsBytes());
        final HeaderGroup responseHeaders = createHeaders(response.getHeaders());
        final String statusCode = getHeaderValue(response.getHeaders(), HTTP_STATUS_ENVOY_HEADER);
        final long responseTime = System.currentTimeMillis();

        // The reason phrase is always empty; only the numeric ":status" value is passed on.
        String responseStatus = "";

        try {
            final A3Message message = HttpUtils.decompileReply(statusCode, responseStatus, httpVersion, responseHeaders, responseBody, messageFormatter);

            message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(responseTime), NativeTypes.DATETIME.getType()));
            message.addProperty("exchangeid", correlationId);

            addMessage(message);

        } catch (final GHException ex) {
            throw new RuntimeException("Unable to send Response message: " + envoyTapResponse, ex);
        }
    }

    /**
     * Returns the value of the first pair whose key matches exactly, case-sensitive, or null when
     * none does.
     */
    private String getHeaderValue(final List<EnvoyTapMessageKeyValuePair> headers, final String key) {
        for (final EnvoyTapMessageKeyValuePair header : headers) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }

        return null;
    }

    /**
     * Names starting with ":" are skipped so that pseudo-headers never appear as real headers;
     * other headers keep their order and duplicates.
     */
    private HeaderGroup createHeaders(final List<EnvoyTapMessageKeyValuePair> headers) {
        final HeaderGroup headerGroup = new HeaderGroup();

        for (final EnvoyTapMessageKeyValuePair header : headers) {
            final String headerName = header.getKey();

            // all envoy proxy headers must be ignored
            if (!headerName.startsWith(ENVOY_HEADER_PREFIX)) {
                headerGroup.addHeader(new BasicHeader(headerName, header.getValue()));
            }
        }

        return headerGroup;
    }

    @Override
    public void tcpExceptionOccured(final Throwable throwable) {
        // Each registered exception listener receives the same throwable in turn.
        for (TCPPacketExceptionListener listener : listeners) {
            listener.tcpExceptionOccured(throwable);
        }
    }

    /**
     * Returns the capture config given to the constructor.
     */
    @Override
    public EnvoyProxyCaptureConfig getConfig() {
        return envoyProxyCaptureConfig;
    }
}
