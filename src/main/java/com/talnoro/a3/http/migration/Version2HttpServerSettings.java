package com.talnoro.a3.http.migration;

import com.talnoro.config.Config;
import com.talnoro.utils.http.HTTPConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Version 2 server settings, used to write the version 2 config format during migration.
 */
@Deprecated
class Version2HttpServerSettings {
	private String	m_port = "80";
	private String	m_clientSocketTimeout = "";
	private String	m_timeoutResponseCode = "503";
	private String	m_timeoutResponsePhrase = HTTPConstants.DEFAULT_RESPONSE_PHRASE;
	private String	m_rootResourcePath = "";
	private boolean m_isUseSSL = false;
	
	/**
	 * Each entry is a copy, so changes made to the source config after reading do not reach this
	 * list.
	 */
	private final List<Config> m_authenticationConfigurations = new ArrayList<Config>();
	
	/**
	 * Constructor
	 */
	public Version2HttpServerSettings() {
		
	}
		
	/**
	 * get the response phrase when the server times out
	 * the client
	 * @return the timeout response phrase
	 */
	public String getTimeoutResponsePhrase() {
		return m_timeoutResponsePhrase;
	}
	
	/**
	 * set the response phrase when the server times out
	 * the client
	 * @param timeoutResponsePhrase the timeout response phrase
	 */
	public void setTimeoutResponsePhrase(final String timeoutResponsePhrase) {
		m_timeoutResponsePhrase = timeoutResponsePhrase;
	}
	
	/**
	 * Constructor
	 * @param config
	 */
	Version2HttpServerSettings(Config config) {
		super();
		
		setConfig(config);
	}

	/**
	 * Returns the list of configurations for authentication
	 * 
	 * @return read-only <code>List</code> of authentication configurations
	 */
	public List<Config> getROAuthenticationConfigurations() {
		// Callers get a read-only view; the backing list is still changed by setConfig.
		return Collections.unmodifiableList(m_authenticationConfigurations);
	}

	/**
	 * Returns true if any server authentication is required.
	 * @return true if any authentication is configured, otherwise, false.
	 */
	public boolean isAuthenticationEnabled() {
		// Authentication counts as enabled whenever at least one configuration is held.
		if(m_authenticationConfigurations.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Return protocol this submission will use, based on the
	 * useSSL setting. 
	 * 
	 * @return "https" if HTTPS is to be used, otherwise "http"
	 */
	public String getProtocol() {
		String protocol;
		if(isUseSSL()) {
			protocol = "https";
		} else {
			protocol = "http";
		}
		
		return protocol;
	}
	
	/**
	 * Save settings to config
	 * @param config
	 */
	void saveState(Config config) {
		config.set("httpPort", getPort());
		config.set("httpResourceRoot", getRootResourcePath());
		config.set("httpSocketTimeout", getClientSocketTimeout());
		config.set("httpTimeoutResponseCode", getTimeoutResponseCode());
		config.set("ReasonPhrase", getTimeoutResponsePhrase());
		
		if(isUseSSL()) {
			config.set("httpProtocol", "https");
		} else {
			config.set("httpProtocol", "http");
		}

		// Any existing serverAuthentication child is removed first, so saving twice does not
		// create duplicates.
		Config authenticationConfigs = config.getChild("serverAuthentication");
		if (authenticationConfigs != null) {
			config.removeChild(authenticationConfigs);
		}

		
		// The child is written only when there are entries, so an empty list leaves no
		// serverAuthentication child.
		if (m_authenticationConfigurations.size() > 0) {
			authenticationConfigs = config.createNew("serverAuthentication");

			for(Config ac : m_authenticationConfigurations) {
				// Each entry is copied into a new child, so the saved config shares no nodes with
				// this object.
				Config clone = authenticationConfigs.createNew();
				ac.copyTo(clone);
				authenticationConfigs.addChild(clone);
			}
			config.addChild(authenticationConfigs);
		}
	}
	
	public String getClientSocketTimeout() {
		return m_clientSocketTimeout;
	}
	
	/**
	 * A blank timeout gives -1, because parseLong("") throws NumberFormatException.
	 */
	public long getClientSocketTimeoutInt() {
		try {
			return Long.parseLong(getClientSocketTimeout());
		} catch(NumberFormatException e) {
			// Return -1 if the contained property cannot be parsed as an integer
			// (Do not raise an exception, but let's not assume that it will always
			// be an integer)
			return -1;
		}
	}


	public void setClientSocketTimeout(String clientSocketTimeout) {
		this.m_clientSocketTimeout = clientSocketTimeout;
	}

	/** 
	 * Check for secured submission
	 * @return true if requests are to be submitted through an SSL tunnel
	 */
	public boolean isUseSSL() {
		return m_isUseSSL;
	}
	
	/**
	 * Sets this adapter to secured submission
	 * @param isUseSSL true if requests are to be submitted through an SSL tunnel
	 */
	public void setUseSSL(boolean isUseSSL) {
		this.m_isUseSSL = isUseSSL;
	}
	
	public String getPort() {
		return m_port;
	}
	/**
	 * Return port number that will be used by the adapter
	 * @return int - port number or -1 if it's not valid
	 */
	public int getPortInt() {
		// A blank or non-numeric port gives -1.
		try {
			return Integer.parseInt(getPort());
		} catch(NumberFormatException e) {
			// Return -1 if the contained property cannot be parsed as an integer
			// (Do not raise an exception, but let's not assume that it will always
			// be an integer)
			return -1;
		}
	}
	
	public void setPort(String port) {
		this.m_port = port;
	}
	
	public String getRootResourcePath() {
		return m_rootResourcePath;
	}
	
	public void setRootResourcePath(String rootResourcePath) {
		this.m_rootResourcePath = rootResourcePath;
	}
	
	public String getTimeoutResponseCode() {
		return m_timeoutResponseCode;
	}

	public void setTimeoutResponseCode(String timeoutResponseCode) {
		this.m_timeoutResponseCode = timeoutResponseCode;
	}

	private void setConfig(Config config) {
		setPort(config.getString("httpPort", "80"));
		setRootResourcePath(config.getString("httpResourceRoot", ""));
		setClientSocketTimeout(config.getString("httpSocketTimeout", ""));
		setTimeoutResponseCode(config.getString("httpTimeoutResponseCode", "503"));
		setTimeoutResponsePhrase(config.getString("ReasonPhrase", 
				HTTPConstants.DEFAULT_RESPONSE_PHRASE)
				);

		String protocol = config.getString("httpProtocol", "http");
		if(protocol.equals("https")) {
			m_isUseSSL = true;
		} else {
			m_isUseSSL = false;
		}
		
		// Clearing first means that reading config again replaces the list instead of adding to
		// it.
		m_authenticationConfigurations.clear();
		Config serverAuth = config.getChild("serverAuthentication");
		if(serverAuth != null) {
			Iterator<Config> childrenIterator = serverAuth.getChildren().iterator();
			// The iterator is checked for null before use.
			if (childrenIterator != null) {
				while (childrenIterator.hasNext()){
					Config authConfig = childrenIterator.next();
					// Each child is copied into its own new config, so later edits to the source
					// do not change the stored list.
					Config clone = config.createNew();
					authConfig.copyTo(clone);
					m_authenticationConfigurations.add(clone);
				}
			}
		}
	}
}
