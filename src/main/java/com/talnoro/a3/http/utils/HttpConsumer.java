/*
 * Holds the settings of an HTTP consumer and moves them to and from a Config through a CONSUMER
 * header interface. A consumer runs in one of two modes, chosen by its consumer type. Participate
 * properties describe which requests to match by path, subpath rule, HTTP method and header
 * values. Watch properties carry a resource URL and a client name. restoreState fills both
 * property sets from the same stored values, while saveState writes only the set for the current
 * mode.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.utils.http.HTTPMethod;

public class HttpConsumer implements ConfigSerializable
{
    /**
     * Each boolean flag is stored beside the value it switches, so a value such as the HTTP method
     * is kept even while its flag is false.
     */
    public static class ParticipateProperties
    {
        /**
         * Never null: setResourceUrl turns a null argument into an empty string.
         */
        private String             m_resourceUrl    = "";
        private boolean            m_filterPath = false;
        /**
         * Defaults to EXACT_PATH, the same default restoreState passes when no subpath rule is
         * stored.
         */
        private PathFilter         m_allowSubpaths = PathFilter.EXACT_PATH;

        private boolean              m_filterHeaders = false;
        /**
         * Never null: setProperties replaces a null array with an empty one.
         */
        private MessageProperty[]    m_properties = new MessageProperty[0];
		/**
		 * These default to false and null; restoreState reads the method with no default, so a
		 * missing method stays null.
		 */
		private boolean            m_filterHttpMethod;
		private HTTPMethod         m_httpMethod;

        public void setResourceUrl(String resourceUrl)
        {
            if( resourceUrl == null )
            {
                resourceUrl = "";
            }
            this.m_resourceUrl = resourceUrl;
        }

        public String getResourceUrl()
        {
            return m_resourceUrl;
        }

        public void setFilterPath(boolean filterPath)
        {
            this.m_filterPath = filterPath;
        }

        public boolean isFilterPath()
        {
            return m_filterPath;
        }

        public PathFilter getSubpathAction() {
            return m_allowSubpaths;
        }

        public void setSubpathAction(PathFilter allowSubpaths) {
            this.m_allowSubpaths = allowSubpaths;
        }

        public void setFilterHttpMethod(boolean filterHttpMethod) {
            this.m_filterHttpMethod = filterHttpMethod;
        }

        public boolean isFilterHttpMethod() {
            return m_filterHttpMethod;
        }

        public void setHttpMethod(HTTPMethod httpMethod) {
            this.m_httpMethod = httpMethod;
        }

        public HTTPMethod getHttpMethod() {
            return m_httpMethod;
        }

        public void setFilterHeaders(boolean filterHeaders)
        {
            this.m_filterHeaders = filterHeaders;
        }

        public boolean isFilterHeaders()
        {
            return m_filterHeaders;
        }

        public void setProperties(MessageProperty[] properties)
        {
            if( properties == null )
            {
                properties = new MessageProperty[0];
            }
            this.m_properties = properties;
        }

        /**
         * Returns the held array itself, so changes to its elements are seen by this object.
         */
        public MessageProperty[] getProperties()
        {
            return m_properties;
        }
    }

    /**
     * Settings for Watch mode; both setters turn null into an empty string, so an unset value
     * reads as "".
     */
    public static class WatchProperties
    {
        private String             m_resourceUrl    = "";
        private String             m_clientName    = "";

        public void setResourceUrl(String resourceUrl)
        {
            if( resourceUrl == null )
            {
                resourceUrl = "";
            }
            this.m_resourceUrl = resourceUrl;
        }

        public String getResourceUrl()
        {
            return m_resourceUrl;
        }

        public void setClientName(String clientName)
        {
            if( clientName == null )
            {
                clientName = "";
            }
            this.m_clientName = clientName;
        }

        public String getClientName()
        {
            return m_clientName;
        }
    }

    /**
     * Defaults to Participate, the same fallback restoreState uses when no consumer type is
     * stored.
     */
    private HttpConsumerTypes           m_consumerType = HttpConsumerTypes.Participate;
    /**
     * May stay null; neither setMessageType nor restoreState replaces a null message type.
     */
    private String             m_messageType = null;
    private ParticipateProperties     m_participateProperties = new ParticipateProperties();
    private WatchProperties     m_watchProperties = new WatchProperties();

    /* (non-Javadoc)
     * @see com.talnoro.config.ConfigSerializable#restoreState(com.talnoro.config.Config)
     */
    public void restoreState(Config config)
    {
        // Reads through the same CONSUMER header layout that saveState writes, so the keys used
        // here must match the keys used there.
        HeaderInterface header = new HTTPHeaderInterface(HeaderType.CONSUMER, null, config);

        String msgType = (String)header.getProperty("msgType");
        String url = (String)header.getProperty("url");
        String host = (String)header.getProperty("host");
        // Flags and the subpath rule are read with defaults. For example, a config saved in Watch
        // mode stores none of them, so they come back as false, false, EXACT_PATH and false; the
        // method comes back null and the header list becomes an empty array.
        boolean filterPath = (Boolean)header.getProperty("filterPath", false);
        PathFilter subpathAction = (PathFilter)header.getProperty("subpath", PathFilter.EXACT_PATH);
        boolean filterHttpMethod = (Boolean)header.getProperty("filterHttpMethod", false);
        HTTPMethod httpMethod = (HTTPMethod) header.getProperty("method");
        boolean filterHeaders = (Boolean)header.getProperty("filterHeaders", false);
        MessageProperty[] propertiesArray = (MessageProperty[])header.getProperty("filterHeadersList");
        String consumerType = (String)header.getProperty("consumerType");

        setMessageType(msgType);
        // A config without a consumer type falls back to the name of Participate before valueOf
        // resolves it.
        if(consumerType == null)
        {
            consumerType = HttpConsumerTypes.Participate.toString();
        }
        this.setConsumerType(HttpConsumerTypes.valueOf(consumerType));

        // The stored url fills both property sets, because saveState writes it under the same key
        // in either mode; host exists only for Watch.
        getWatchProperties().setResourceUrl(url);
        getWatchProperties().setClientName(host);

        getParticipateProperties().setResourceUrl(url);
        getParticipateProperties().setFilterPath(filterPath);
        getParticipateProperties().setSubpathAction(subpathAction);
        getParticipateProperties().setFilterHttpMethod(filterHttpMethod);
        getParticipateProperties().setHttpMethod(httpMethod);
        getParticipateProperties().setFilterHeaders(filterHeaders);
        getParticipateProperties().setProperties(propertiesArray);
    }

    /* (non-Javadoc)
     * @see com.talnoro.config.ConfigSerializable#saveState(com.talnoro.config.Config)
     */
    public void saveState(Config config)
    {
        HeaderInterface header = new HTTPHeaderInterface(HeaderType.CONSUMER, null, config);
        // Builds the header structure in the config before any property is written; restoreState
        // only reads and does not call this.
        header.buildStructure();
        header.setProperty("msgType", getMessageType());
        header.setProperty("consumerType", getConsumerType().toString());

        // Only the current mode's settings are written, both modes sharing the url key, so the
        // inactive mode's values are not stored.
        if(getConsumerType() == HttpConsumerTypes.Participate)
        {
            header.setProperty("url", getParticipateProperties().getResourceUrl());
            header.setProperty("filterPath", getParticipateProperties().isFilterPath());
            header.setProperty("subpath", getParticipateProperties().getSubpathAction());
            header.setProperty("filterHttpMethod", getParticipateProperties().isFilterHttpMethod());
            header.setProperty("method", getParticipateProperties().getHttpMethod());
            header.setProperty("filterHeaders", getParticipateProperties().isFilterHeaders());
            header.setProperty("filterHeadersList", getParticipateProperties().getProperties());
        }
        else
        {
            header.setProperty("url", getWatchProperties().getResourceUrl());
            header.setProperty("host", getWatchProperties().getClientName());
        }
    }

    public void setConsumerType(HttpConsumerTypes m_consumerType)
    {
        this.m_consumerType = m_consumerType;
    }

    public HttpConsumerTypes getConsumerType()
    {
        return m_consumerType;
    }

    public void setMessageType(String messageType)
    {
        this.m_messageType = messageType;
    }

    public String getMessageType()
    {
        return m_messageType;
    }

    /**
     * Replaces the whole set; restoreState writes into whichever object is held at the time it
     * runs.
     */
    public void setParticipateProperties(ParticipateProperties m_participateProperties)
    {
        this.m_participateProperties = m_participateProperties;
    }

    public ParticipateProperties getParticipateProperties()
    {
        return m_participateProperties;
    }

    public void setWatchProperties(WatchProperties m_watchProperties)
    {
        this.m_watchProperties = m_watchProperties;
    }

    public WatchProperties getWatchProperties()
    {
        return m_watchProperties;
    }
}
