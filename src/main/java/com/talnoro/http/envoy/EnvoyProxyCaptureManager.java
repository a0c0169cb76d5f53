/*
 * Keeps one streaming Admin Tap connection per capture config and fans each parsed tap trace out
 * to the listeners registered for that config. The first listener of a config makes start run an
 * EnvoyResponseHandler on the pool and block until it reports whether the POST connected. The
 * handler then reads the response body as a stream of EnvoyTapResponse objects and broadcasts each
 * one. When the last listener leaves, stop aborts the stored input stream, which ends the
 * handler's read loop.
 */
package com.talnoro.http.envoy;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.talnoro.http.envoy.model.EnvoyTapResponse;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.throwable.SubscriberException;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.EofSensorInputStream;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.core.runtime.Assert;

/**
 * This class manages sending and receiving Tap requests to/from Envoy proxies. Requests to Envoy proxies are sent and received using
 * their Admin Tap API. For each {@link EnvoyProxyCaptureConfig}, a long-running TCP connection is used to receive output from the
 * Admin API. Multiple {@link EnvoyMessageListener} can be added and removed, and received responses will be dispatched to the
 * appropriate listeners.
 *
 */
enum EnvoyProxyCaptureManager {
    INSTANCE;

    private final class EnvoyResponseHandler implements Runnable {

        private final EnvoyProxyCaptureConfig config;
        /**
         * Counted down exactly once: after the stream is published, on a non-OK status, or in the
         * catch block if a failure came first.
         */
        private final CountDownLatch connectStatusLatch = new CountDownLatch(1);

        /**
         * Written on the pool thread and read by the caller of start after the latch opens; null
         * means the connection was accepted.
         */
        private volatile String error = null;

        private EnvoyResponseHandler(EnvoyProxyCaptureConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            EofSensorInputStream inputStream = null;
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String requestContent = getAdminTapRequestContent(config.getConfigId());
                HttpPost httpPost = new HttpPost(config.getEndpointUrl());
                httpPost.setEntity(new StringEntity(requestContent));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // A failed assertion throws before the latch is released, so the catch block
                    // reports it as a connection failure.
                    Assert.isTrue(httpResponse.getEntity().getContent() instanceof EofSensorInputStream);
                } else {
                    error = MessageFormat.format(GHMessages.EnvoyProxyHandler_unexpectedEnvoyProxyResponse, statusCode, httpResponse.getStatusLine().getReasonPhrase());
                    connectStatusLatch.countDown();
                    return;
                }
                inputStream = (EofSensorInputStream) httpEntity.getContent();
                // Published so stop can abort this connection from another thread.
                inputStreams.put(config, inputStream);
                connectStatusLatch.countDown();
                ObjectReader objectReader = new ObjectMapper().readerFor(EnvoyTapResponse.class);
                // Reads successive JSON objects from the open stream; hasNext blocks until the
                // next object arrives or the stream ends.
                MappingIterator<EnvoyTapResponse> mappingIterator = objectReader.readValues(inputStream);
                while (mappingIterator.hasNext()) {
                    EnvoyTapResponse envoyTapResponse = mappingIterator.next();
                    broadcastEvent(config, new Consumer<EnvoyMessageListener>() {

                        @Override
                        public void accept(EnvoyMessageListener listener) {
                            listener.responseReceived(envoyTapResponse);
                        }
                    });
                }
            } catch (Throwable ex) {
                // An open latch means start is still waiting, so the failure becomes its connect
                // error; otherwise listeners get the exception. After stop aborts the stream it is
                // no longer registered, so nothing is broadcast, not even to a newer session.
                if (connectStatusLatch.getCount() > 0) {
                    error = MessageFormat.format(GHMessages.EnvoyProxyHandler_cannotConnectEnvoyProxy, config.getEndpointUrl());
                    connectStatusLatch.countDown();
                } else if (inputStream != null && inputStreams.remove(config, inputStream)) {
                    broadcastEvent(config, new Consumer<EnvoyMessageListener>() {

                        @Override
                        public void accept(EnvoyMessageListener listener) {
                            listener.tcpExceptionOccured(ex);
                        }
                    });
                }
            }
        }

        String getError() {
            return error;
        }

        void waitForConnectionStatus() {
            // An interrupt does not end the wait, so start always learns the connect status; the
            // thread's interrupt flag is set again when the wait ends.
            Uninterruptibles.awaitUninterruptibly(connectStatusLatch);
        }
    }

    /**
     * Each handler holds a pool thread for as long as its connection stays open.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Configs that compare equal share one connection; copy-on-write lists let broadcasts iterate
     * while listeners are added or removed.
     */
    private final Map<EnvoyProxyCaptureConfig, Collection<EnvoyMessageListener>> sessions = new ConcurrentHashMap<>();
    private final Map<EnvoyProxyCaptureConfig, EofSensorInputStream> inputStreams = new ConcurrentHashMap<>();

    /**
     * Synchronized with removeListener so the first-listener check and the matching start happen
     * together.
     */
    synchronized void addListener(EnvoyMessageListener listener) throws SubscriberException {
        Collection<EnvoyMessageListener> added = new CopyOnWriteArrayList<>();
        added.add(listener);
        // Null means this is the first listener for the config, so a connection is opened; the
        // listener is already in sessions, so start's failure broadcast reaches it.
        Collection<EnvoyMessageListener> exists = sessions.putIfAbsent(listener.getConfig(), added);
        if (exists == null) {
            try {
                start(listener.getConfig());
            } catch (Error | SubscriberException t) {
                // For a sole listener this empties the list, drops the session and calls stop.
                removeListener(listener);
                throw t;
            }
        } else {
            exists.add(listener);
        }
    }

    synchronized void removeListener(EnvoyMessageListener listener) {
        Collection<EnvoyMessageListener> exists = sessions.get(listener.getConfig());
        exists.remove(listener);
        // Lists compare by contents, so the session is removed only when no listeners remain.
        if (sessions.remove(listener.getConfig(), new CopyOnWriteArrayList<>())) {
            stop(listener.getConfig());
        }
    }

    private void start(EnvoyProxyCaptureConfig config) throws SubscriberException {
        EnvoyResponseHandler thread = new EnvoyResponseHandler(config);
        try {
            executor.execute(thread);
            // Blocks the caller, while it holds the manager's lock, until the handler has a
            // connect status.
            thread.waitForConnectionStatus();
        } catch (Throwable ex) {
            broadcastEvent(config, new Consumer<EnvoyMessageListener>() {

                @Override
                public void accept(EnvoyMessageListener listener) {
                    listener.tcpExceptionOccured(ex);
                }
            });
        }
        // Thrown both for a non-OK status, e.g. HTTP 404 gives the unexpected-response message,
        // and for a failed connection.
        if (thread.getError() != null) {
            throw new SubscriberException(thread.getError());
        }
    }

    /**
     * Loads admin_tap_request.yaml from this class's package and replaces every :config_id
     * placeholder with the given id.
     */
    private String getAdminTapRequestContent(String envoyConfigId) throws IOException {
        URL url = Resources.getResource(getClass(), "admin_tap_request.yaml");
        return Resources.toString(url, Charsets.UTF_8).replace(":config_id", envoyConfigId);
    }

    private void broadcastEvent(EnvoyProxyCaptureConfig config, Consumer<EnvoyMessageListener> action) {
        // Null once the session has been removed, in which case nothing is notified.
        Collection<EnvoyMessageListener> collection = sessions.get(config);
        if (collection != null) {
            collection.forEach(action);
        }
    }

    private void stop(EnvoyProxyCaptureConfig config) {
        // Removing first makes a repeated stop for the same config do nothing; abortConnection
        // makes the handler's blocked read fail.
        EofSensorInputStream inputStream = inputStreams.remove(config);
        if (inputStream != null) {
            try {
                inputStream.abortConnection();
            } catch (IOException ex) {
                // do nothing
            }
        }
    }

}
