/*
 * Holds one HTTP proxy's host, port, username, password and NTLM domain as strings, stores them in
 * a Config and reports whether a proxy is in use. The password is held twice: as plain text in
 * password and in stored form in proxyPasswordConfig. setPassword keeps both in step, while
 * setProxyPasswordConfig changes only the stored form. restoreState reads the keys that
 * saveConfiguration writes, and createInstance wraps this object in an HttpProxy whose start and
 * stop do nothing.
 */
package com.talnoro.a3.http.utils.proxyextension;

import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.a3.proxyextension.HttpProxySettings;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.password.Password;

import java.io.IOException;

public final class DefaultHttpProxySettings extends ProxyExtension.ProxyDefinition implements HttpProxySettings {

	/**
	 * All fields start empty rather than null, so a new object reports isUseProxy false and
	 * getPortInt -1.
	 */
	private String hostName = ""; //$NON-NLS-1$
	private String port = ""; //$NON-NLS-1$
	private String username = ""; //$NON-NLS-1$
	private String password = ""; //$NON-NLS-1$
	private String proxyPasswordConfig = ""; //$NON-NLS-1$
	private String ntlmDomain = ""; //$NON-NLS-1$

	public DefaultHttpProxySettings() {
		super(DefaultHttpProxyExtension.ID);
	}

	@Override
	public String getHost() {
			return hostName;
		}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/** The port as a number; -1 when it is blank or not a number. */
	@Override
	public int getPortInt() {
		try {
			// The port is trimmed before parsing, so " 8080 " gives 8080, while "80a" throws
			// NumberFormatException and gives -1.
			return StringUtils.isBlankOrNull(port) ? -1 : Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
		// The stored form is recomputed from the new plain text, so saveConfiguration writes a
		// matching value.
		this.proxyPasswordConfig = HttpUtils.safeEncryptExpression(password);
	}

	public String getProxyPasswordConfig() {
			return proxyPasswordConfig;
		}

	public void setProxyPasswordConfig(String passwordConfig) {
			// Only the stored form changes; the plain password keeps its old value until
			// setPassword or restoreState sets it.
			this.proxyPasswordConfig = passwordConfig;
		}

	@Override
	public String getNtlmDomain() {
		return ntlmDomain;
	}

	public void setNtlmDomain(String ntlmDomain) {
		this.ntlmDomain = ntlmDomain;
	}

	@Override
	public boolean disableConnectionKeepAlive() {
		boolean disableKeepAlive = false;
		return disableKeepAlive;
	}

	@Override
	public boolean isUseProxy() {
			// Host and port must both be non-blank. The port is not parsed here, so a port of
			// "abc" still counts as using a proxy.
			if ( StringUtils.isBlankOrNull(hostName) || StringUtils.isBlankOrNull(port)) {
				return false;
			}

			return true;
		}

	@Override
	public void restoreState(Config config) {		
		setHostName(config.getString("httpProxyHost", "")); //$NON-NLS-1$ //$NON-NLS-2$
		setPort(config.getString("httpProxyPort", ""));//$NON-NLS-1$//$NON-NLS-2$
		setUsername(config.getString("httpProxyUsername", ""));//$NON-NLS-1$//$NON-NLS-2$
		setNtlmDomain(config.getString("httpNtlmDomain", "")); //$NON-NLS-1$//$NON-NLS-2$

		// The stored value may be encrypted once or twice. If one decryption still gives an
		// encrypted string, that string is decrypted again to get the plain password and is kept
		// as the stored form. Otherwise the single result is the password, and the raw config
		// value stays as the stored form.
		final String configPassCred = config.getString("httpProxyPassword", "");//$NON-NLS-1$//$NON-NLS-2$

		String singleDecrypted = Password.safeDecrypt(configPassCred);

		if (singleDecrypted != null && Password.isEncrypted(singleDecrypted)) {
			setPassword(Password.safeDecrypt(singleDecrypted));
			// setProxyPasswordConfig must come after setPassword, because setPassword overwrites
			// the stored form.
			setProxyPasswordConfig(singleDecrypted);
		} else {
			setPassword(singleDecrypted);
			setProxyPasswordConfig(configPassCred);
		}
	}

	/**
	 * The stored password form is written, never the plain text, under the same keys that
	 * restoreState reads.
	 */
	protected void saveConfiguration(Config config) {
		config.set("httpProxyHost", getHost());//$NON-NLS-1$
		config.set("httpProxyPort", getPort());//$NON-NLS-1$
		config.set("httpProxyUsername", getUsername());//$NON-NLS-1$
		config.set("httpProxyPassword", getProxyPasswordConfig());//$NON-NLS-1$
		config.set("httpNtlmDomain", getNtlmDomain());//$NON-NLS-1$
	}

	@Override
	public String getEndpointDetails() {
		// Joins the host and port text with a colon, so an empty port leaves a trailing colon.
		return getHost() + ":" + getPort(); //$NON-NLS-1$
	}

	/**
	 * The host and port arguments are not used. getProxySettings on the returned instance gives
	 * back this object itself, so later edits to these settings show through it.
	 */
	@Override
	public ProxyExtension.ProxyInstance createInstance(String host, Integer port) throws ProxyExtension.ProxyCreationFailedException {
		// a no-op proxy instance that only exposes these settings
		return new ProxyExtension.HttpProxy() {
			
			@Override
			public void stop() {
			}
			
			@Override
			public void start() throws IOException {
			}

			@Override
			public HttpProxySettings getProxySettings() {
				return DefaultHttpProxySettings.this;
			}
		};
	}
}
