/*
 * The HTTP transport type: the template named "HTTP" whose resources have the type
 * "http_transport". It creates HttpTransport instances (whose constructor only this package can
 * call) and hands the host the parts of the type that nothing else reaches: the configuration
 * migration, the pass-through factory, the proxy routing rule contributor, the header interface,
 * the message header reuse transformer and the SSL handshake hook.
 */
package com.talnoro.a3.http;

import com.talnoro.a3.a3core.A3ConfigMigrator;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.http.migration.HttpTransportConfigurationMigration;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.proxy.ProxyRoutingRuleHTTPContributor;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.Config;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.ssl.HandshakeFailedListener;

import java.util.Arrays;
import java.util.List;

public class HttpTransportTemplate extends TransportTemplate {

	public static final String NAME = "HTTP"; //$NON-NLS-1$
	public static final String TYPE = "http_transport"; //$NON-NLS-1$

	/**
	 * The URL node directly under a message header, or null when the header has none (or is
	 * null).
	 */
	public static MessageFieldNode getURLNode(MessageFieldNode header) {
		return header == null ? null : MessageFieldNodes.getChildByName(header, HttpTransport.HEADER_URL);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getDescription() {
		return GHMessages.HttpTransportTemplate_aConnectionToAWebServer;
	}

	@Override
	public String getLogicalName() {
		return GHMessages.HttpTransportTemplate_webServer;
	}

	@Override
	public String getLogicalNewText() {
		return GHMessages.HttpTransportTemplate_webServerNewText;
	}

	@Override
	public String getPhysicalName() {
		return GHMessages.HttpTransportTemplate_httpConnection;
	}

	@Override
	public String getPhysicalNewText() {
		return GHMessages.HttpTransportTemplate_httpConnectionNewText;
	}

	@Override
	public String getConfigureText() {
		return GHMessages.HttpTransportTemplate_configureWebServer;
	}

	@Override
	public List<PropertyDescription> getPropertyDescriptions() {
		return Arrays.asList(
				new PropertyDescription("httpHost", GHMessages.HttpTransportTemplate_host1, GHMessages.HttpTransportTemplate_host2), //$NON-NLS-1$
				new PropertyDescription("httpPort", GHMessages.HttpTransportTemplate_port1, GHMessages.HttpTransportTemplate_port2), //$NON-NLS-1$
				new PropertyDescription("httpProtocol", GHMessages.HttpTransportTemplate_protocol1, GHMessages.HttpTransportTemplate_protocol2), //$NON-NLS-1$
				new PropertyDescription(HttpTransport.HEADER_URL, GHMessages.HttpTransportTemplate_resource1, GHMessages.HttpTransportTemplate_resource2),
				new PropertyDescription("httpResourceRoot", GHMessages.HttpTransportTemplate_resourceRoot1, GHMessages.HttpTransportTemplate_resourceRoot2)); //$NON-NLS-1$
	}

	@Override
	public Transport createTransport(Config config) {
		return new HttpTransport(config);
	}

	@Override
	public A3ConfigMigrator getConfigMigrator() {
		return new HttpTransportConfigurationMigration();
	}

	@Override
	public PassThroughFactory getPassThroughFactory() {
		return new HTTPPassThroughFactory();
	}

	@Override
	public ProxyRoutingRuleTransportContributor getProxyRoutingRuleContributor() {
		return new ProxyRoutingRuleHTTPContributor();
	}

	@Override
	public HeaderInterface createHeaderInterface(HeaderType type, Message producerHeader, Config consumerHeader) {
		return new HTTPHeaderInterface(type, producerHeader, consumerHeader);
	}

	@Override
	public AbstractMessageHeaderReuseTransformer getMessageHeaderReuseTransformer() {
		return new HTTPMessageHeaderReuseTransformer();
	}

	@Override
	public HandshakeFailedListener getHandshakeFailedListener(Transport transport) {
		return new HTTPTransportHandshake((HttpTransport) transport);
	}
}
