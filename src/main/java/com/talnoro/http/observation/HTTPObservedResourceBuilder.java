/*
 * Turns a map of HTTP interception properties into a recorded transport resource. build reads the
 * scheme, host, port and path by their URI keys. createResource fills an HTTP transport
 * configuration and saves it to an XML config marked for proxy recording. It then creates a
 * physical transport and a logical resource named host:port, binds the two, and returns the
 * physical item's id.
 */
package com.talnoro.http.observation;

import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.recording.RecordingMethod;
import com.ibm.rational.rit.observation.model.AbstractObservationResourceBuilder;

import java.util.Map;

public class HTTPObservedResourceBuilder extends AbstractObservationResourceBuilder {

	private static final String PROPERTY_SCHEME = "http://jazz.net/ns/qm/rtcp/intercept/http#scheme";
	private static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/http#host";
	private static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/http#port";
	private static final String PROPERTY_PATH = "http://jazz.net/ns/qm/rtcp/intercept/http#path";

	@Override
	public String build(Map<String, String> resourceProperties) {

		String scheme = null;
		String host = null;
		String port = null;
		String path = null;
		scheme = resourceProperties.get(PROPERTY_SCHEME);
		host = resourceProperties.get(PROPERTY_HOST);
		port = resourceProperties.get(PROPERTY_PORT);
		path = resourceProperties.get(PROPERTY_PATH);
		return createResource("http_transport", scheme, host, port, path);
	}

	private String createResource(String type, String scheme, String host, String port, String path) {
		// String.valueOf and append turn a null host or port into the text "null", so a map
		// missing both keys gives the name "null:null", while host "shop.local" with port "8443"
		// gives "shop.local:8443".
		String name = new StringBuilder(String.valueOf(host)).append(":").append(port).toString();

		Config config = new SimpleXMLConfig();
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost(host);
		htc.getCommonSettings().setPort(String.valueOf(port));
		htc.getCommonSettings().setRootResourcePath(path);

		// Only the exact lowercase scheme "https" turns on SSL; any other value, including null,
		// leaves SSL off.
		if ("https".equals(scheme)) {
			htc.getSslSettings().setUseSsl(true);
		}
		// The transport state is saved after the SSL block, so it includes the SSL setting.
		htc.saveState(config);

		// The physical transport is built from this config, so both this recording type and the
		// saved transport state must be set before createPhysicalTransport runs.
		config.set("recType", RecordingMethod.PROXY);
		String physicalItemId = createPhysicalTransport(type, config);
		String logicalItemId = createLogicalResource(type, name);
		addBinding(logicalItemId, physicalItemId);
		return physicalItemId;
	}
}
