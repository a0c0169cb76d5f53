/*
 * Holds default headers as name-value properties and copies them to and from a Config through
 * MessageProperty.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;

import java.util.Arrays;

public class HttpDefaultHeaders implements ConfigSerializable
{
    private MessageProperty[] m_headers = new MessageProperty[0];

    public MessageProperty[] getHeaders()
    {
        return m_headers;
    }

    public void setHeaders(MessageProperty[] headers)
    {
        // Stores the array as given; unlike the HttpConsumer setters, null is not replaced by an
        // empty array.
        this.m_headers = headers;
    }

    /* (non-Javadoc)
     * @see com.talnoro.config.ConfigSerializable#restoreState(com.talnoro.config.Config)
     */
    public void restoreState(Config config)
    {
        MessageProperty[] defaultHeaders = MessageProperty.getMessageProperties(config);
        setHeaders(defaultHeaders);
    }

    /* (non-Javadoc)
     * @see com.talnoro.config.ConfigSerializable#saveState(com.talnoro.config.Config)
     */
    public void saveState(Config config)
    {
        MessageProperty.serialiseMessageProperties(config, getHeaders());
    }

    public Iterable<MessageProperty> iterable() {
        // Arrays.asList gives a fixed-size list view backed by the array, not a copy.
        return Arrays.asList(m_headers);
    }

}
