/*
 * Holds the host, the port and a deprecated root resource path for HTTP transports, persists them
 * under httpHost, httpPort and httpResourceRoot, and prefixes resource paths with the root when
 * building URLParts.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.a3.http.message.filter.URLParts;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.utils.http.HTTPConstants;

import org.apache.commons.lang.StringUtils;

public class HttpCommonSettings implements ConfigSerializable {

	/**
	 * Read once when the class loads. Unless the system property is "true", restoreState ignores
	 * the saved root path, so the root keeps whatever value it had before; saveState still writes
	 * the current root.
	 */
	private static final boolean deserialiseRootResourcePath = Boolean.valueOf(
			System.getProperty("http.reenable.deprecated.rootresourcepath.processing", Boolean.FALSE.toString())); //$NON-NLS-1$


	private String m_host = ""; //$NON-NLS-1$
	/**
	 * A restored config without httpPort replaces this default with an empty string.
	 */
	private String m_port = HTTPConstants.DEFAULT_PORT;
	private String m_rootResourcePath = ""; //$NON-NLS-1$

	public void setHost(String host) {
		m_host = host;
	}

	public String getHost() {
		return m_host;
	}

	public void setPort( String port )
	{
		m_port = port;
	}
	
	public String getPort()
	{
		return m_port;
	}
	
	@Deprecated
	public void setRootResourcePath( String rootResourcePath )
	{
		m_rootResourcePath = rootResourcePath;
	}

	@Deprecated
	public String getRootResourcePath()
	{
		return m_rootResourcePath;
	}
	
	/**
	 * Puts a leading slash on the root and joins root and local part without doubling or leaving
	 * out the slash between them: root "api" with "users" gives "/api/users", root "/api/" with
	 * "/users" also gives "/api/users", and an empty local part gives "/api". With no root, the
	 * local part is used as given.
	 */
	public URLParts getURLParts( final String localResourcePart )
	{
		if ( StringUtils.isNotEmpty( m_rootResourcePath ) )
		{
			final StringBuilder sb = new StringBuilder();
			if ( !m_rootResourcePath.startsWith( "/" ) ) //$NON-NLS-1$
			{
				sb.append( '/' );
			}
			sb.append( m_rootResourcePath );
			if ( !m_rootResourcePath.endsWith( "/" ) && StringUtils.isNotEmpty( localResourcePart ) && !localResourcePart.startsWith( "/" ) ) //$NON-NLS-1$
			{
				sb.append( "/" ); //$NON-NLS-1$
			}
			if ( m_rootResourcePath.endsWith( "/" ) && StringUtils.isNotEmpty( localResourcePart ) && localResourcePart.startsWith( "/" ) ) //$NON-NLS-1$ //$NON-NLS-2$
			{
				sb.append( localResourcePart.substring( 1 ) );
			}
			else
			{
				sb.append( localResourcePart );
			}
			
			return new URLParts( sb.toString() );
		}
		else
		{
			return new URLParts( localResourcePart );
		}
	}
	
    
    public String getHostWithDefault() {

        String host = getHost();
        if (host == null || "".equals(host)) {
            host = "localhost";
        }
        
        return host;
    }

    @Override
    public void restoreState( Config config) {        
        final String host = config.getString( "httpHost", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final String port = config.getString( "httpPort", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        final String resourceRoot = config.getString( "httpResourceRoot", "" ); //$NON-NLS-1$ //$NON-NLS-2$

        setHost( host );
        setPort( port );
        if (HttpCommonSettings.deserialiseRootResourcePath) {
            setRootResourcePath( resourceRoot );
        }
    }        
    
    @Override
    public void saveState(Config config) {
        config.set( "httpHost", getHost() ); //$NON-NLS-1$
        config.set( "httpPort", getPort() ); //$NON-NLS-1$
        config.set( "httpResourceRoot", getRootResourcePath() ); //$NON-NLS-1$
    }
}
