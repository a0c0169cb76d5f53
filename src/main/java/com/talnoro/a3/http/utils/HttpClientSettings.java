/*
 * Holds the HTTP client options for a transport (virtual host, credentials, preemptive basic auth,
 * per-host connection limit, Kerberos, OAuth and proxy) and moves them to and from a Config under
 * fixed keys. The password is kept twice: passwordCred holds the usable value and passwordConfig
 * holds the encrypted form that saveState writes. setPasswordCredentials updates both, so any
 * caller that also sets passwordConfig must do so afterwards, as restoreState does.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.a3utils.kerberos.KerberosSettings;
import com.talnoro.a3.http.utils.proxyextension.DefaultHttpProxySettings;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.utils.http.HTTPCredentials;
import com.talnoro.utils.password.Password;

import java.util.Objects;

public class HttpClientSettings implements ConfigSerializable {

	private static final String OAUTH_SETTINGS = "oauth"; //$NON-NLS-1$
	private String virtualHostName = "";
	private HTTPCredentials credType = HTTPCredentials.NONE;
	private String userNameCred = "";
	private String passwordCred = "";
	private String passwordConfig = "";

	public String getPasswordConfig() {
		return passwordConfig;
	}

	/**
	 * Replaces only the stored form; the usable password is left as it is.
	 */
	public void setPasswordConfig(String passwordConfig) {
		this.passwordConfig = passwordConfig;
	}

	private String domainCred = "";
    private boolean preemptiveBasicAuth = false;    
    /**
     * Kept as text; this class stores and restores the value without parsing it.
     */
    private String maxClientConnectionsPerHost = "100";
    private KerberosSettings kerberosSettings = new KerberosSettings(null);    
    private OAuthSettings oauthSettings = OAuthSettings.createEmpty();


    /**
     * Cannot become null afterwards, because setProxyDefinition rejects null with a
     * NullPointerException.
     */
    private ProxyExtension.ProxyDefinition proxyDef = new DefaultHttpProxySettings();

    public KerberosSettings getKerberosSettings() {
		return kerberosSettings;
	}

	public void setKerberosSettings(KerberosSettings kerberosSettings) {
		this.kerberosSettings = kerberosSettings;
	}
	
	public OAuthSettings getOauthSettings() {
		return oauthSettings;
	}

	public void setOauthSettings(OAuthSettings oauthSettings) {
		this.oauthSettings = oauthSettings;
	}

	public boolean isUseProxy() {
        return proxyDef.isUseProxy();
    }

    public ProxyExtension.ProxyDefinition getProxyDefinition() {
        return proxyDef;
    }

    public void setProxyDefinition( final ProxyExtension.ProxyDefinition proxyDef ) {
        this.proxyDef = Objects.requireNonNull( proxyDef );
    }
    
    public String getVirtualHostName() {
        return virtualHostName;
    }

    public void setVirtualHostName( String virtualHostName) {
        this.virtualHostName = virtualHostName;
    }
    
    public HTTPCredentials getCredentialsType() {
        return credType;
    }

    public void setCredentialsType( HTTPCredentials type) {
        if (type == null) {
            type = HTTPCredentials.NONE;
        }
        
        credType = type;
    }

    public String getUsernameCredentials() {
        return userNameCred;
    }

    public void setUsernameCredentials( String username) {
        userNameCred = username;
    }
    
    public String getPasswordCredentials() {
        return passwordCred;
    }

    public void setPasswordCredentials ( String password) {
    	passwordCred = password;
    	passwordConfig = HttpUtils.safeEncryptExpression(password);
    }

    public String getDomainCredentials() {
        return domainCred;
    }

    public void setDomainCredentials ( String domain) {
        domainCred = domain;
    }
    
    public void setPreemptiveBasicAuth ( boolean flag) {
        preemptiveBasicAuth = flag;
    }
    
    public boolean isPremeptiveBasicAuth() {
        return preemptiveBasicAuth;
    }
    
    public String getMaxClientConnectionsPerHost() {
        return maxClientConnectionsPerHost;
    }

    public void setMaxClientConnectionsPerHost(String stringMaxConnectionsValue ) {
    	maxClientConnectionsPerHost = stringMaxConnectionsValue;
    }

    @Override
    public void restoreState( Config config )
    {
        final String virtualHost = config.getString( "httpVirtualHost", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final HTTPCredentials credType = config.getEnum( HTTPCredentials.class, "credType", HTTPCredentials.NONE ); //$NON-NLS-1$
        final String userCred = config.getString( "credUser", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final String passCred = config.getString( "credPassword", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final String domainCred = config.getString( "credDomain", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final boolean preemptiveBasicAuth = config.getBoolean( "credPreemptive", false ); //$NON-NLS-1$

        // Defaults to 100 concurrent connections per host when not configured
        final String maxClientConnections = config.getString( "clientConnectionsPerHost", "100" ); //$NON-NLS-1$ //$NON-NLS-2$

        setVirtualHostName( virtualHost );

        // The proxy extension registry is asked first; only when it returns null are the default
        // proxy settings restored from the same config.
        ProxyExtension.ProxyDefinition proxyDef = ProxyExtensionRegistry.restore( config );
        if ( proxyDef == null ) {
            proxyDef = new DefaultHttpProxySettings();
            proxyDef.restoreState( config );
        }
        
        setProxyDefinition( proxyDef );
        
        setUsernameCredentials( userCred );
		
		// The stored password may have been encrypted twice
		String singleDecrypted = Password.safeDecrypt(passCred);
		if (singleDecrypted != null && Password.isEncrypted(singleDecrypted)) {
			setPasswordCredentials(Password.safeDecrypt(singleDecrypted));
			setPasswordConfig(singleDecrypted);
		} else {
			setPasswordCredentials(singleDecrypted);
			setPasswordConfig(passCred);
		}

        // A credential type that is missing from the config ends up as NONE.
        setCredentialsType( credType );
        setDomainCredentials( domainCred );
        setPreemptiveBasicAuth( preemptiveBasicAuth );
        setMaxClientConnectionsPerHost( maxClientConnections );

        // Kerberos and OAuth settings are rebuilt from their child configs each time rather than
        // updated in place.
        setKerberosSettings(new KerberosSettings(config.getChild("kerberos"))); //$NON-NLS-1$

		setOauthSettings(OAuthSettings.createFromConfig(config.getChild(OAUTH_SETTINGS)));
    }
    
    @Override
    public void saveState( Config config ) {
        config.set( "httpVirtualHost", getVirtualHostName() ); //$NON-NLS-1$
        config.set( "credType", getCredentialsType() ); //$NON-NLS-1$
        config.set( "credUser", getUsernameCredentials() ); //$NON-NLS-1$
        //Storing credentials information in encrypted form.
        config.set( "credPassword", getPasswordConfig() ); //$NON-NLS-1$
        config.set( "credDomain", getDomainCredentials() ); //$NON-NLS-1$
        config.set( "credPreemptive", isPremeptiveBasicAuth() ); //$NON-NLS-1$
        config.set( "clientConnectionsPerHost", getMaxClientConnectionsPerHost() ); //$NON-NLS-1$
        // Kerberos and OAuth go into named children that match the ones restoreState reads, while
        // the proxy definition writes into this config itself, the same config restoreState hands
        // to ProxyExtensionRegistry.restore.
        Config krb = config.createNew("kerberos"); //$NON-NLS-1$
        getKerberosSettings().saveState(krb);
        config.addChild(krb);
        
        Config oauth = config.createNew(OAUTH_SETTINGS);
        config.addChild(oauth);
        oauthSettings.saveState(oauth);

        proxyDef.saveState( config );
    }
}
