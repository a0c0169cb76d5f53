/*
 * Finds the host of an HTTP transport resource by saving the transport's state into a fresh XML
 * config, restoring that config into an HttpTransportConfiguration and reading its common host
 * setting, which falls back to "localhost" when empty.
 */
package com.talnoro.a3.http.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class HTTPTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	@Override
	public String getHost( final EditableResource editableResource )
	{
		TransportDefinition transportDefinition = ( TransportDefinition ) editableResource;
		
		Config config = new SimpleXMLConfig();
		transportDefinition.saveTransportState( config );

		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.restoreState( config );

		return htc.getCommonSettings().getHostWithDefault();			
	}
}
