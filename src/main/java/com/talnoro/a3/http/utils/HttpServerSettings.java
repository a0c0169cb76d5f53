/*
 * Holds the server-side HTTP transport settings, all as strings: the client socket timeout, the
 * response code and phrase sent on a timeout, and overrides for the listening port and bind
 * address. It also keeps a list of authentication Config entries. restoreState reads each value
 * with a default, copies every child of serverAuthentication, and then replaces the stored list.
 * saveState writes the same keys back and rebuilds the serverAuthentication child from copies.
 * Authentication counts as enabled whenever at least one entry is stored.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.utils.http.HTTPConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Contains the server specific settings for HTTP transport
 */
public class HttpServerSettings implements ConfigSerializable {
    /**
     * Empty means no timeout is set; getClientSocketTimeoutInt then returns -1.
     */
    private String m_clientSocketTimeout = "";
    /**
     * Kept as text like the other values; 503 is the default both here and in restoreState.
     */
    private String m_timeoutResponseCode = "503";
    private String m_timeoutResponsePhrase = HTTPConstants.DEFAULT_RESPONSE_PHRASE;
    private String m_serverSocketPortOverride = "";
    private String m_serverSocketBindAddressOverride = "";

    public String getServerSocketPortOverride() {
        return m_serverSocketPortOverride;
    }

    public void setServerSocketPortOverride(String serverSocketPortOverride) {
        m_serverSocketPortOverride = serverSocketPortOverride;
    }

    public String getServerSocketBindAddressOverride() {
        return m_serverSocketBindAddressOverride;
    }

    public void setServerSocketBindAddressOverride(
            String serverSocketBindAddressOverride) {
        this.m_serverSocketBindAddressOverride = serverSocketBindAddressOverride;
    }

    /**
     * addAuthenticationConfiguration stores the objects it is given, while restoreState stores
     * copies it makes; duplicates are not filtered out.
     */
    private final List<Config> m_authenticationConfigurations = new ArrayList<Config>();

    public void addAuthenticationConfiguration(Config config) {
        m_authenticationConfigurations.add(config);
    }

    public String getTimeoutResponsePhrase() {
        return m_timeoutResponsePhrase;
    }

    public void setTimeoutResponsePhrase(String timeoutResponsePhrase) {
        this.m_timeoutResponsePhrase = timeoutResponsePhrase;
    }

    /**
     * Read-only view of the live list, so later additions show through it, and any attempt to
     * modify it throws UnsupportedOperationException.
     */
    public List<Config> getROAuthenticationConfigurations() {
        return Collections.unmodifiableList(m_authenticationConfigurations);
    }

    public boolean isAuthenticationEnabled() {
        if(m_authenticationConfigurations.size() > 0) {
            return true;
        }
        return false;
    }

    public String getClientSocketTimeout() {
        return m_clientSocketTimeout;
    }

    /**
     * Parsing goes through Double, so fractional text is accepted and truncated toward zero, e.g.
     * "2500.9" gives 2500; unparsable text, including the empty default, gives -1.
     */
    public long getClientSocketTimeoutInt() {
        try {
            return Double.valueOf(getClientSocketTimeout()).longValue();
        } catch (NumberFormatException e) {
            return (-1);
        }
    }

    public void setClientSocketTimeout(String clientSocketTimeout) {
        this.m_clientSocketTimeout = clientSocketTimeout;
    }

    public String getTimeoutResponseCode() {
        return m_timeoutResponseCode;
    }

    public void setTimeoutResponseCode(String timeoutResponseCode) {
        this.m_timeoutResponseCode = timeoutResponseCode;
    }

    private void removeAllConfigurations() {
        m_authenticationConfigurations.clear();
    }

    /**
     * Appends to the existing entries rather than replacing them.
     */
    public void addAuthenticationConfigurations(Collection<Config> configurations) {
        for (Config config : configurations) {
            addAuthenticationConfiguration(config);
        }
    }

    @Override
    public void restoreState(Config config) {
        String socketTimeout = config.getString("httpSocketTimeout", "");
        String responseCode = config.getString("httpTimeoutResponseCode", "503");
        String responsePhrase = config.getString("ReasonPhrase", HTTPConstants.DEFAULT_RESPONSE_PHRASE);

        // Copies are collected in a local list first, so the stored list is cleared only after
        // every child has been read.
        List<Config> auths = new ArrayList<Config>();

        Config serverAuth = config.getChild("serverAuthentication");
        if (serverAuth != null) {
            
            Iterator<Config> childrenIterator = serverAuth.getChildren().iterator();
            
            if (childrenIterator != null) {
                
                while (childrenIterator.hasNext()) {
                    Config authConfig = childrenIterator.next();
                    // Each child is copied into a new Config created from the parent config
                    // instead of being stored directly.
                    Config clone = config.createNew();
                    authConfig.copyTo(clone);
                    auths.add(clone);
                }
            }
        }

        setServerSocketBindAddressOverride(config.getString("httpServerSocketBindAddressOverride", ""));
        setServerSocketPortOverride(config.getString("httpServerSocketPortOverride", ""));
        
        setClientSocketTimeout(socketTimeout);
        setTimeoutResponseCode(responseCode);
        setTimeoutResponsePhrase(responsePhrase);
        
        // Clearing makes a restore replace the list rather than add to it; when there is no
        // serverAuthentication child, the list ends empty and isAuthenticationEnabled returns
        // false.
        removeAllConfigurations();

        for (Config ac : auths) {
            addAuthenticationConfiguration(ac);
        }        
    }

    @Override
    public void saveState(Config config) {

        config.set("httpSocketTimeout", getClientSocketTimeout());
        config.set("httpTimeoutResponseCode", getTimeoutResponseCode());
        config.set("ReasonPhrase", getTimeoutResponsePhrase());
        config.set("httpServerSocketBindAddressOverride", getServerSocketBindAddressOverride());
        config.set("httpServerSocketPortOverride", getServerSocketPortOverride());
                    
        // The old child is removed first so entries from an earlier save do not remain next to the
        // new ones; when there are no entries, no child is written at all.
        Config authenticationConfigs = config.getChild("serverAuthentication");
        if (authenticationConfigs != null) {
            config.removeChild(authenticationConfigs);
        }
        if(getROAuthenticationConfigurations().size() > 0) {
            authenticationConfigs = config.createNew("serverAuthentication");
            for (Config ac : getROAuthenticationConfigurations()) {
                // Each stored entry is copied into a node created from the new child before that
                // node is attached.
                Config clone = authenticationConfigs.createNew();
                ac.copyTo(clone);
                authenticationConfigs.addChild(clone);
            }
            config.addChild(authenticationConfigs);
        }
    }
}
