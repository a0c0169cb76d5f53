/*
 * Turns a RestApiTransport into sync resources: one http_transport physical resource per physical
 * entry, one logical infrastructure component, and a binding from the logical resource to the
 * first physical id obtained. For each physical, it registers the server config's environment
 * properties as tags. It then builds an HTTP transport configuration from host, port, scheme and
 * the transport's security scheme, and saves it into an XML config that the physical resource
 * restores.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.utils.StringUtils;

public class RestApiTransportTransformer extends RestApiTransformer<RestApiTransport> {

	private final static String LOGICAL_TYPE = "infrastructure_component_resource";
	private static final String PHYSICAL_TYPE = "http_transport";

	public RestApiTransportTransformer(String syncSourceId, SyncSourceParserContext context, SyncResults result) {
		super(syncSourceId, context, result);
	}
	
	@Override
	public void transform(RestApiTransport transport) {
		
		String physicalId = null;
		// physicalId keeps only the first non-null id returned by addPhysical, so the binding
		// targets the earliest physical that was registered.
		for (RestApiPhysicalHttpTransport pSyncable : transport.getPhysicals()) {
			addEnvironmentTags(pSyncable.getConfig());
			TransportDefinition physical = (TransportDefinition) getContext().createResource(PHYSICAL_TYPE);
			physical.setName(pSyncable.getName());
			if (pSyncable.getDocumentation() != null) {
				physical.getDocumentation().setDescription(pSyncable.getDocumentation());
			}
			physical.restoreTransportState(createPhysicalConfiguration(transport, pSyncable.getConfig()));
			// A physical without its own name is registered under the transport's name instead.
			String addedPId = addPhysical(pSyncable, pSyncable.getName(), PHYSICAL_TYPE, physical, pSyncable.getName() == null ? transport
							.getName() : pSyncable.getName());
			if (physicalId == null) {
				physicalId = addedPId;
			}
		}
		
		InfrastructureComponentDefinition logical = (InfrastructureComponentDefinition) getContext().createResource(LOGICAL_TYPE);
		logical.setPhysicalInfrastructureType(PHYSICAL_TYPE);
		
		String logicalId = addLogical(transport, transport.getName(), LOGICAL_TYPE, logical, "service_component_resource", PHYSICAL_TYPE);
		
		// If there are no physicals, or none yielded an id, the logical resource is added without
		// a binding.
		if (physicalId != null) {
			addBinding(logicalId, physicalId);
		}
	}
	
	private void addEnvironmentTags(RestApiServerConfig server) {
		for (EnvironmentProperty property : server.getEnvironmentProperties()) {
			addEnvironmentTag(property);
		}
	}
	
	private Config createPhysicalConfiguration (RestApiTransport transport, RestApiServerConfig serverConfig) {
		HttpTransportConfiguration httpCfg = new HttpTransportConfiguration();
		HttpCommonSettings commonCfg = httpCfg.getCommonSettings();
		
		// Port starts empty so the default-port step below can tell whether any port was supplied.
		commonCfg.setPort("");
		
		String host = serverConfig.getHost();
		// A server port is used only when a host is also given; with no host, the host falls back
		// to getHostWithDefault and the port stays empty until the default step.
		if (!StringUtils.isEmptyOrNull(host)) {
			commonCfg.setHost(serverConfig.getHost());
			if (serverConfig.getPort() != null) {
				commonCfg.setPort(serverConfig.getPort());
			}
		}
		else {
			commonCfg.setHost(httpCfg.getCommonSettings().getHostWithDefault());
		}
		// The security scheme is applied before useSsl is set, so whatever SSL setting it applies,
		// useSsl ends up matching the server's scheme.
		if (transport.getSecurityScheme() != null) {
			transport.getSecurityScheme().applyToTransportResource(httpCfg);
		}
		httpCfg.getSslSettings().setUseSsl(serverConfig.getScheme().matches("(?i)https"));
		
		//If no port is specified use default based on scheme
		if ( StringUtils.isBlankOrNull(commonCfg.getPort()) ) {
			// This runs after both the security scheme and useSsl are applied, so a port set by
			// the scheme is kept and the default reflects the final SSL setting.
			commonCfg.setPort( Integer.toString(httpCfg.getCommonSettingsPortOrDefault()));
		}
		
		Config cfg = new SimpleXMLConfig();
		httpCfg.saveState(cfg);
		return cfg;
	}
}
