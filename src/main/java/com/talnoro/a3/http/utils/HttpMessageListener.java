/*
 * Holds a transport listener, a message formatter and an aggregated filter, all passed in together
 * at construction, and hands each back through its getter; no setters are defined.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.http.message.filter.AggregatedFilter;

public class HttpMessageListener {
    private TransportListener m_listener = null;
    private MessageFormatter m_formatter = null;
    private final AggregatedFilter m_messageFilter;

    /**
     * No argument is checked, so a null passed here is returned as null by the matching getter.
     */
    public HttpMessageListener(TransportListener listener, MessageFormatter formatter, AggregatedFilter messageFilter) {
        m_listener = listener;
        m_formatter = formatter;
        m_messageFilter = messageFilter;
    }

    public TransportListener getTransportMessageListener() {
        return m_listener;
    }

    public MessageFormatter getMessageFormatter() {
        return m_formatter;
    }

    public AggregatedFilter getMessageFilter() {
        return m_messageFilter;
    }
}
