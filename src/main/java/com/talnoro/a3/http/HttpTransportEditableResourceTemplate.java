/*
 * An editable project resource for an HTTP transport, of type "http_transport". Its settings are
 * read by saving the transport state into a new XML config and restoring that into a new
 * HttpTransportConfiguration on every call. From that configuration it reports the SSL settings
 * and the resources the transport refers to.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsProvider;

import java.util.Set;

public class HttpTransportEditableResourceTemplate extends TransportDefinition implements SslSettingsProvider {

	HttpTransportEditableResourceTemplate(final Project project, final TransportTemplate transportTemplate) {
		super(project, transportTemplate);
	}
	
	/**
	 * Builds another resource for the given project that shares this one's transport template.
	 */
	public EditableResource create(final Project project) {
		return new HttpTransportEditableResourceTemplate(project, getTransportTemplate());
	}
	
	@Override
	public String getType() {
		return "http_transport"; //$NON-NLS-1$
	}
	
	public HttpTransportConfiguration getHTTPTransportConfiguration() {
		HttpTransportConfiguration configuration = new HttpTransportConfiguration();
		Config config = new SimpleXMLConfig();
		saveTransportState(config);
	    configuration.restoreState(config);
		return configuration;
	}
	
	/**
	 * Each call rebuilds the whole configuration, so repeated calls repeat the save and restore
	 * work.
	 */
	public SslSettings getSslSettings() {
		return getHTTPTransportConfiguration().getSslSettings();
	}
	
	@Override
	public Set<String> getDirectReferences() {
		// Adds the key store ids from the SSL settings, but only when SSL is on, and adds the
		// proxy resource id whenever it is set. Null ids are skipped, and an id already in the set
		// is not added twice.
		Set<String> references = super.getDirectReferences();
		HttpTransportConfiguration configuration = getHTTPTransportConfiguration();
		
		SslSettings sslSettings = configuration.getSslSettings();
		if ( sslSettings.isUseSsl() ) {
			if (sslSettings.getClientIdentityStoreId()!=null) {
				references.add(sslSettings.getClientIdentityStoreId());
			}
			if (sslSettings.getClientTrustStoreId()!=null) {
				references.add(sslSettings.getClientTrustStoreId());
			}
			if (sslSettings.getServerIdentityStoreId()!=null) {
				references.add(sslSettings.getServerIdentityStoreId());
			}
			if (sslSettings.getServerTrustStoreId()!=null) {
				references.add(sslSettings.getServerTrustStoreId());
			}
		}
		
		ProxyExtension.ProxyDefinition definition = configuration.getClientSettings().getProxyDefinition();
		if ( definition.getResourceId() != null ) {
			references.add( definition.getResourceId() );
		}
		
		return references;
	}
}
