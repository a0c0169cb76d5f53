/*
 * Holds version 2 HTTP client transport settings as strings, together with an SSL flag and
 * credential fields. Version1to2Migrator fills an instance through setters and writes it out with
 * saveState. setConfig reads the same keys back, so the two methods must stay in step. Passwords
 * are stored encrypted unless they contain tags, and on read they are decrypted when they look
 * encrypted.
 */
package com.talnoro.a3.http.migration;

import com.talnoro.config.Config;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

@Deprecated
class Version2HttpClientSettings {
	/**
	 * Used as the initial port and as the fallback when the stored port is empty.
	 */
	private static String DEFAULT_PORT = "80";

	private String m_port = DEFAULT_PORT;
	private String m_rootResourcePath = "";
	private String m_hostName = "";
	private String m_virtualHostName = "";
	
	private String	m_proxyHostName = "";
	private String m_proxyPort = "";
	private String m_proxyUsername = "";
	private String m_proxyPassword = "";
	private String m_NTLMDomain = "";
	
	private boolean m_isUseSSL = false;
	
	// Values for basic/digest authentication
	private HTTPCredentials m_credType = HTTPCredentials.NONE;
	/**
	 * Credential fields are written by saveState but never set by the version 1 migration, so in
	 * that path they keep these defaults and NONE.
	 */
	private String m_userNameCred = "";
	private String m_passwordCred = "";
	private String m_domainCred = "";

	public Version2HttpClientSettings() {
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
	 * Will this adapter connect via a proxy server?
	 * @return true if it will, false if it won't
	 */
	public boolean isUseProxy(){
		// Proxy host and proxy port must both be non-null and non-empty. The port is not parsed
		// here, so "abc" still counts.
		if ((getProxyHostName() != null) 
		&&  (getProxyHostName().length() > 0) 
		&&  ((getProxyPort() != null) && (!getProxyPort().equals("")))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Constructor
	 */
	Version2HttpClientSettings(Config config) {
		setConfig(config);
	}
	
	public String getHostName() {
		return m_hostName;
	}

	/**
	 * Sets the host name (e.g. - "www.google.com").
	 * @param hostName - host name (e.g. - "www.google.com")
	 */
	public void setHostName(String hostName) {
		this.m_hostName = hostName;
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
	/**
	 * @return NTLM Domain for authentication
	 */
	public String getNTLMDomain() {
		return m_NTLMDomain;
	}
	
	/**
	 * Set the domain used in NTLM authentication
	 * @param domain
	 */
	public void setNTLMDomain(String domain) {
		m_NTLMDomain = domain;
	}
	
	public String getPort() {
		return m_port;
	}

	/**
	 * An empty port means 80, and a port that does not parse, including null, gives -1. For
	 * example, "" gives 80 and "8a" gives -1.
	 */
	public int getPortIntThatUsesDefaultIfEmpty() {
		try {
			String port = getPort();
			if("".equals(port)) {
				port = DEFAULT_PORT;
			}
			
			return Integer.parseInt(port);
		} catch(NumberFormatException e) {
			return -1;
		}
	}
	
	public void setPort(String port) {
		this.m_port = port;
	}

	public String getProxyHostName() {
		return m_proxyHostName;
	}
	public void setProxyHostName(String proxyHostName) {
		this.m_proxyHostName = proxyHostName;
	}
	public String getProxyPassword() {
		return m_proxyPassword;
	}
	public void setProxyPassword(String proxyPassword) {
		this.m_proxyPassword = proxyPassword;
	}

	public String getProxyPort() {
		return m_proxyPort;
	}
	
	/**
	 * Unlike the port, no default applies here: an empty or non-numeric proxy port gives -1.
	 */
	public int getProxyPortInt() {
		try {
			return Integer.parseInt(m_proxyPort);
		} catch(NumberFormatException e) {
			return -1;
		}
	}
	public void setProxyPort(String proxyPort) {
		this.m_proxyPort = proxyPort;
	}
	public String getProxyUsername() {
		return m_proxyUsername;
	}
	public void setProxyUsername(String proxyUsername) {
		this.m_proxyUsername = proxyUsername;
	}

	public String getRootResourcePath() {
		return m_rootResourcePath;
	}
	
	public void setRootResourcePath(String rootResourcePath) {
		this.m_rootResourcePath = rootResourcePath;
	}

	/**
	 * @return the virtualHostName
	 */
	public String getVirtualHostName() {
		return m_virtualHostName;
	}

	/**
	 * @param virtualHostName the virtualHostName to set
	 */
	public void setVirtualHostName(String virtualHostName) {
		this.m_virtualHostName = virtualHostName;
	}

	
	/**
	 * Writes every field under its version 2 key. Both passwords pass through
	 * getEncryptedPassword, and httpProtocol is rebuilt from the SSL flag rather than stored as
	 * text.
	 */
	void saveState(Config config) {
		config.set("httpHost", getHostName());
		config.set("httpVirtualHost", getVirtualHostName());
		config.set("httpPort", getPort());
		config.set("httpResourceRoot", getRootResourcePath());

		config.set("httpProxyHost", getProxyHostName());
		config.set("httpProxyPort", getProxyPort());
		config.set("httpProxyUsername", getProxyUsername());
		config.set("httpProxyPassword", getEncryptedPassword(getProxyPassword()));
		config.set("httpNtlmDomain", getNTLMDomain());
		
		config.set("credType", getCredentialsType());
		config.set("credUser", getUsernameCredentials());
		config.set("credPassword", getEncryptedPassword(getPasswordCredentials()));
		config.set("credDomain", getDomainCredentials());
		
		if(isUseSSL()) {
			config.set("httpProtocol", "https");
		} else {
			config.set("httpProtocol", "http");
		}
	}

	/**
	 * Every key has a default, so missing entries give empty strings, NONE credentials and plain
	 * http. Both passwords are decrypted before being kept.
	 */
	private void setConfig(Config config) {
		String host = config.getString("httpHost", "");
		String virtualHost = config.getString("httpVirtualHost", "");
		String port = config.getString("httpPort", "");
		String resourceRoot = config.getString("httpResourceRoot", "");

		String proxyHost = config.getString("httpProxyHost", "");
		String proxyPort = config.getString("httpProxyPort", "");
		String proxyUsername = config.getString("httpProxyUsername", "");
		String proxyPassword = config.getString("httpProxyPassword", "");
		String ntlmDomain = config.getString("httpNtlmDomain", "");
		
		HTTPCredentials credType = (HTTPCredentials) config.getEnum(HTTPCredentials.class, "credType", HTTPCredentials.NONE);
		String userCred = config.getString("credUser", "");
		String passCred = config.getString("credPassword", "");
		String domainCred = config.getString("credDomain", "");
		
		setHostName(host);
		setVirtualHostName(virtualHost);
		setPort(port);
		setRootResourcePath(resourceRoot);
		
		setProxyHostName(proxyHost);
		setProxyPort(proxyPort);
		setProxyUsername(proxyUsername);
		setProxyPassword(getPassword(proxyPassword));
		setNTLMDomain(ntlmDomain);
		
		setUsernameCredentials(userCred);
		setPasswordCredentials(getPassword(passCred));
		setCredentialsType(credType);
		setDomainCredentials(domainCred);
		
		String protocol = config.getString("httpProtocol", "http");
		// Only the exact lower-case "https" turns SSL on; anything else, including "HTTPS", leaves
		// it off.
		if(protocol.equals("https")) {
			m_isUseSSL = true;
		} else {
			m_isUseSSL = false;
		}
	}
	
	public HTTPCredentials getCredentialsType() {
		return m_credType;
	}

	public void setCredentialsType(HTTPCredentials type) {
		// A null type is stored as NONE, so getCredentialsType never returns null.
		if(type == null) {
			type = HTTPCredentials.NONE;
		}
		this.m_credType = type;
	}
	
	public String getUsernameCredentials() {
		return m_userNameCred;
	}

	public void setUsernameCredentials(String username) {
		this.m_userNameCred = username;
	}

	public String getPasswordCredentials() {
		return m_passwordCred;
	}

	public void setPasswordCredentials(String password) {
		this.m_passwordCred = password;
	}
	
	public String getDomainCredentials() {
		return m_domainCred;
	}

	public void setDomainCredentials(String domain) {
		this.m_domainCred = domain;
	}
	
	private static String getEncryptedPassword(String password) {
		String pass = password;
		// Values containing tags are left as written. Other values are encrypted, and any failure
		// during encryption, even an Error, leaves the plain text in place.
		if (!TagUtils.containsTags(new String[]{password})) {
			try { 
				Password passObj = new Password();
				
				passObj.setPassword(password);
				pass = passObj.getEncryptedPassword();
		
			} catch (Throwable e) {
				// on failure the password is kept unencrypted
			}
		}
		
		return pass;
	}
	
	private static String getPassword(String encryptedPassword) {
		String password = encryptedPassword;
		
		// Only values that Password recognises as encrypted are decrypted. On a decryption failure
		// the stack trace is printed and the encrypted text is returned unchanged.
		if (Password.isEncrypted(encryptedPassword)) {
			try {
				Password passObj = new Password(encryptedPassword);
				password = passObj.getPassword();
				
			} catch (UnknownAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidPasswordException e) {
				e.printStackTrace();
			}
		} else {
			password = encryptedPassword;
		}
		return password;
	}
}
