/*
 * Captures HTTP traffic through an Envoy proxy by attaching a listener to the shared capture
 * manager and republishing what it receives as message events. The constructor builds the Admin
 * Tap endpoint URL from the proxy host and port, and pairs it with the recording settings' Envoy
 * config id. doStart wires this subscriber to the listener as exception listener and queue
 * processor before listening starts; doStop undoes those steps in reverse.
 */
package com.talnoro.http.envoy;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.http.HttpMessageSubscriber;
import com.talnoro.a3.http.HttpSubscriberException;
import com.talnoro.a3.http.message.filter.AbstractFilter;
import com.talnoro.a3.http.utils.HttpRecordingSettings;
import com.talnoro.a3.proxyextension.ProxySettings;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.throwable.SubscriberException;

import java.text.MessageFormat;

/**
 * This class allows to capture messages from envoy proxy
 */
public class EnvoyProxyHttpMessageSubscriber extends HttpMessageSubscriber implements SubscribeQueue.Processor {

    private static final String DEFAULT_ENDPOINT_URL_TEMPLATE = "http://{0}:{1}/tap";
    private static final String ENDPOINT_URL_TEMPLATE_SYS_PROP = "envoyProxyEndpointUrlTemplate";

    private final EnvoyMessageListenerImpl m_envoyMessageListener;

    public EnvoyProxyHttpMessageSubscriber(MessageFormatter formatter, long timeout, String srcHost, String dstHost, int port, AbstractFilter filter, HttpRecordingSettings recSettings, ProxySettings proxySettings) {
        super(formatter, timeout, srcHost, dstHost, port, filter);
        String endpointUrlTemplate = System.getProperty(ENDPOINT_URL_TEMPLATE_SYS_PROP, DEFAULT_ENDPOINT_URL_TEMPLATE);
        String endpointUrl = MessageFormat.format(endpointUrlTemplate, proxySettings.getHost(), String.valueOf(proxySettings.getPort()));
        m_envoyMessageListener = new EnvoyMessageListenerImpl(filter, formatter, new EnvoyProxyCaptureConfig(endpointUrl, recSettings.getEnvoyConfigId()));
    }

    @Override
    protected void doStart() throws HttpSubscriberException {
        try {
            m_envoyMessageListener.addExceptionListener(this);
            m_envoyMessageListener.addProcessor(this);
            // Processing starts before listening so that no message arrives while the queue
            // processor is still idle.
            m_envoyMessageListener.startProcessing();
            m_envoyMessageListener.startListening();
        } catch (SubscriberException e) {
            // A failed connect to the proxy surfaces here, wrapped as the subscriber's start
            // error.
            throw new HttpSubscriberException(GHMessages.EnvoyProxyHttpMessageSubscriber_exceptionOnStart, e);
        }
    }

    @Override
    protected void doStop() {
        m_envoyMessageListener.stopListening();
        m_envoyMessageListener.stopProcessing();
        m_envoyMessageListener.removeProcessor(this);
        m_envoyMessageListener.removeExceptionListener(this);
    }

    @Override
    public boolean doProcess(Object message) {
        // Queued items are cast to A3Message, so anything else would fail here; every message is
        // reported as handled.
        fireMessageEvent((A3Message)message);
        return true;
    }

}
