/*
 * Turns a parsed REST API model into synchronisation results: each visited resource node becomes a
 * service component, and each operation becomes a messaging operation with request and response
 * payloads, an HTTP header node, stub path filters and an entry in a parameterised URL schema.
 * Transports are created the first time an operation under a server node is visited: one physical
 * HTTP transport per server configuration and one logical transport bound to the first of them,
 * reused later by looking its generated id up in the results. Parents are found by regenerating
 * the parent resource's id and looking it up in the results, so a child is added with a null
 * parent unless its parent was added first. Security schemes from an operation's first requirement
 * set rewrite the operation and its server, and are collected in one shared request across all
 * visits.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.ContentTypeMapper;
import com.talnoro.a3.http.ContentTypes;
import com.talnoro.a3.http.HttpTransportEditableResourceTemplate;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.mime.MIMEConstants;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.pathtemplate.PathTemplate;
import com.talnoro.a3.http.utils.HttpCommonSettings;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.component.model.Dependencies;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.http.rest.sync.model.HttpConfiguration;
import com.talnoro.http.rest.sync.model.Parameter;
import com.talnoro.http.rest.sync.model.Protocol;
import com.talnoro.http.rest.sync.model.QueryParameter;
import com.talnoro.http.rest.sync.model.RestApiModelNode;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiResourceNode;
import com.talnoro.http.rest.sync.model.RestApiServerNode;
import com.talnoro.http.rest.sync.security.AuthorizationConfigurationRequest;
import com.talnoro.http.rest.sync.security.RestApiSecurityScheme;
import com.talnoro.http.url.schema.ParameterizedURLUtils;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ModelVisitorImpl implements ModelVisitor {

	private static final String COOKIE_HEADER = "Cookie";
	/**
	 * These type names are passed both to createResource and to generateId, so the same model key
	 * yields a distinct id per target type.
	 */
	private static final String LOGICAL_RESOURCE_TYPE = "service_component_resource";
	private static final String LOGICAL_TRANSPORT_TYPE = "infrastructure_component_resource";
	private static final String PHYSICAL_TRANSPORT_TYPE = "http_transport";

	/**
	 * Matches a parameter by exact name; a null parameter is compared through a null name instead
	 * of failing.
	 */
	private static final class ParameterName implements Predicate<Parameter> {
		private final String name;

		public ParameterName(String name) {
			this.name = name;
		}

		@Override
		public boolean apply(Parameter param) {
			return StringUtils.equals(this.name, param != null ? param.getName() : null);
		}
	}

	private final SyncSourceParserContext context;
	private final String syncSourceId;
	private final SyncResults results;
	private final RestSyncSchemaBuilder schemaBuilder;
	private final RestSyncSourceAdapter adapter;
	/**
	 * Accumulates security requests from every visited operation and transport; it is exposed only
	 * through getSecurityConfigurationRequest.
	 */
	private final AuthorizationConfigurationRequest securityRequest = new AuthorizationConfigurationRequest();
	/**
	 * May be null, in which case the physical transports are saved without a proxy definition.
	 */
	private final ProxyExtension.ProxyDefinition proxyDefinition;

	public ModelVisitorImpl(SyncSourceParserContext context, String syncSourceId, SyncResults results, RestSyncSchemaBuilder schemaBuilder,
			RestSyncSourceAdapter adapter, ProxyExtension.ProxyDefinition proxyDefinition) {
		this.context = context;
		this.syncSourceId = syncSourceId;
		this.results = results;
		this.schemaBuilder = schemaBuilder;
		this.adapter = adapter;
		this.proxyDefinition = proxyDefinition;
	}

	@Override
	public ConfigurationRequest getSecurityConfigurationRequest() {
		// Returns null while no request has been added, so callers can tell that no security
		// configuration is needed.
		if (this.securityRequest.getRequestCount() > 0) {
			return this.securityRequest;
		}
		return null;
	}

	@Override
	public void visitResource(RestApiResourceNode resource) {
		ServiceComponentDefinition serviceCompDef = (ServiceComponentDefinition) this.context.createResource(LOGICAL_RESOURCE_TYPE);
		applyDocumentation(resource, serviceCompDef);

		SyncSourceItem parentSyncItem = null;

		// The resource node that fetchNodeOfType returns is treated as the parent; its id is
		// rebuilt from its key and the resource type and resolved against items already in the
		// results.
		RestApiResourceNode parentResource = (RestApiResourceNode) RestApiSyncUtils.fetchNodeOfType(resource, RestApiResourceNode.class);
		if (parentResource != null) {
			parentSyncItem = this.results.getSyncTargetItem(RestApiSyncUtils.generateId(this.syncSourceId, parentResource.getKey(), LOGICAL_RESOURCE_TYPE));
		}

		SyncSourceItem syncItem = createSyncItem(resource.getKey(), resource.getSourcePath(), resource.getName(), LOGICAL_RESOURCE_TYPE, LOGICAL_RESOURCE_TYPE,
				resource.getCompareInfo());
		serviceCompDef.setID(syncItem.getItemID());
		this.results.addLogicalItem(parentSyncItem, syncItem, serviceCompDef);
	}

	@Override
	public void visitOperation(RestApiOperationNode nonSecuredOperation) {
		// The name is taken from the operation before security schemes rewrite it.
		String operationName = getUniqueName(nonSecuredOperation);

		// Only the first requirement set is applied; with no sets the list is empty and the loop
		// below leaves the operation unchanged.
		List<RestApiSecurityScheme> requirements = nonSecuredOperation.getSecuritySchemes().stream().findFirst().orElse(Collections.<RestApiSecurityScheme> emptyList());
		RestApiOperationNode operation = nonSecuredOperation;
		// Each scheme returns the operation to pass to the next, so schemes are applied in list
		// order.
		for (RestApiSecurityScheme requirement : requirements) {
			operation = requirement.applyToOperation(operation);
		}

		String logicalType = "operation_resource";
		MessagingOperationDefinition opDefinition = (MessagingOperationDefinition) this.context.createResource(logicalType);

		EditableMEPProperties props = opDefinition.getProperties();
		// Index 0 is the request side and index 1 the response side of the test and stub
		// endpoints.
		MEPProperties.EndpointSetter testIn = props.getTestEndpointSetter(0);
		MEPProperties.EndpointSetter testOut = props.getTestEndpointSetter(1);
		MEPProperties.EndpointSetter stubIn = props.getStubEndpointSetter(0);
		MEPProperties.EndpointSetter stubOut = props.getStubEndpointSetter(1);

		// The dynamic formatter goes only on the request-side endpoints; the aggregate below then
		// sets transport, formatter and header on all four at once.
		MEPProperties.EndpointSetter ins = EditableMEPProperties.asAggregate(testIn, stubIn);
		ins.setDynamicFormatterID(getFormatterForRequestContentType(operation));
		MEPProperties.EndpointSetter allEnpoints = EditableMEPProperties.asAggregate(ins, testOut, stubOut);

		// Must run before the header is built, because the header node records this transport id.
		String transportId = configureTransport(operation, opDefinition.getDependencies(), allEnpoints);

		allEnpoints.setHeader(createHeaderNode(operation, transportId));
		configureStubProperties(operation, props);
		configureRequest(operation, opDefinition);
		configureResponse(operation, opDefinition);
		// Uses the same URL schema builder whose schema id configureRequest assigned to the
		// request payload.
		configureParameterisedUrl(operation);

		applyDocumentation(operation, opDefinition);

		SyncSourceItem parentSyncItem = null;

		RestApiResourceNode parentResource = (RestApiResourceNode) RestApiSyncUtils.fetchNodeOfType(operation, RestApiResourceNode.class);
		if (parentResource != null) {
			parentSyncItem = this.results.getSyncTargetItem(RestApiSyncUtils.generateId(this.syncSourceId, parentResource.getKey(), LOGICAL_RESOURCE_TYPE));
		}

		SyncSourceItem syncItem = createSyncItem(operation.getKey(), operation.getSourcePath(), operationName, logicalType, null, operation.getCompareInfo());
		opDefinition.setID(syncItem.getItemID());
		this.results.addLogicalItem(parentSyncItem, syncItem, opDefinition);

		// These requirements are recorded with null physical ids; getLogicalTransportId also
		// recorded them with physical ids when it created a new transport.
		requirements.forEach(r -> this.securityRequest.addRequest(r, null));
	}

	/**
	 * Example: two operations named "post" under one resource, this one with request type
	 * application/json, give "post [application/json]"; a sole "post", or a duplicate with no
	 * request content type, keeps the plain name.
	 */
	private String getUniqueName(RestApiOperationNode restOperation) {
		RestApiModelNode parentResource = RestApiSyncUtils.fetchNodeOfType(restOperation, RestApiResourceNode.class);
		String name = restOperation.getName();

		// The operation itself is among the counted children, so a count below 2 means its name is
		// unique.
		if (countChildOperationsWithName(parentResource, name) < 2) {
			return name;
		}
		String requestContentType = restOperation.getRequestContentType();
		if (requestContentType == null) {
			return name;
		}
		return MessageFormat.format("{0} [{1}]", name, requestContentType);
	}

	/**
	 * Counts operations matching the name case-insensitively, descending into server nodes but not
	 * into any other kind of child node.
	 */
	private int countChildOperationsWithName(RestApiModelNode parent, String name) {
		int count = 0;
		for (RestApiModelNode child : parent.getChildNodes()) {
			if (child instanceof RestApiServerNode) {
				count += countChildOperationsWithName(child, name);
			} else if (child instanceof RestApiOperationNode) {
				if ((name.equalsIgnoreCase(child.getName()))) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The transport id is also added as a dependency of the operation.
	 */
	private String configureTransport(RestApiOperationNode operation, Dependencies dependencies, MEPProperties.EndpointSetter allEnpoints) {
		String transportId = getLogicalTransportId(operation);
		allEnpoints.setTransportID(transportId);
		allEnpoints.setFormatterID("HTTP_Message");
		dependencies.mutable().add(transportId);
		return transportId;
	}

	private void configureRequest(RestApiOperationNode operation, MessagingOperationDefinition opDefinition) {
		// Payload 0 carries the URL part of the request; any body is nested under it with the key
		// "body".
		EditablePayload start = opDefinition.getProperties().getPayload(0);
		start.setNodeFormatter("rest_nodeformatter");

		WebUrlSchemaBuilder urlSchemaBuilder = this.schemaBuilder.getWebUrlSchemaBuilder(findUrlSchemaName(operation), getBasePath(operation));
		start.setSchema(urlSchemaBuilder.getSchemaSourceId());
		start.setRoot(operation.getRootId());

		opDefinition.getDependencies().mutable().add(urlSchemaBuilder.getSchemaSourceId());

		EditablePayload bodyPayload = null;
		String nodeformatter = null;
		String schemaId = null;
		String rootId = null;

		// Form data takes precedence over the request content type.
		if (operation.getFormData() != null) {
			WebFormSchemaBuilder builder = this.schemaBuilder.getWebFormSchemaBuilder();

			rootId = operation.getRootId();
			nodeformatter = "form_urlencoded";
			schemaId = builder.getSchemaSourceId();

			builder.formData(rootId, operation.getFormData());
		} else {
			String ct = operation.getRequestContentType();
			if (ct != null) {
				// Multipart bodies use the MIME schema with a fixed root.
				if (ct.startsWith("multipart/")) {
					nodeformatter = "mime_nodeformatter";
					rootId = "multipart_root";
					schemaId = MIMEConstants.SCHEMA_TYPE.text();
				} else if (ContentTypes.JSON_FORMAT_PATTERN.matcher(ct).matches()) {
					nodeformatter = "JSON.nodeformatter";
					// The root is resolved through the adapter; the JSON schema is attached only
					// when the resolved root is not blank.
					rootId = this.adapter.getJsonSchemaRootId(operation.getRequestBodyRootId());

					if (!StringUtils.isBlankOrNull(rootId)) {
						// As for the response root, a "+" in the resolved id stands for a space.
						rootId = rootId.replace("+", " ");
						schemaId = this.schemaBuilder.getJsonSchemaSourceBuilder().getSchemaSourceId();
					}
				} else if (ContentTypes.XML_FORMAT_PATTERN.matcher(ct).matches()) {
					nodeformatter = "XML";
				}
			}
		}

		// A body payload is created only when a branch above chose a root id.
		if (rootId != null) {
			bodyPayload = new EditablePayload(nodeformatter, schemaId, rootId);
		}

		// Each schema the body refers to is registered as a dependency of the operation.
		if (schemaId != null) {
			opDefinition.getDependencies().mutable().add(schemaId);
		}

		if (bodyPayload != null) {
			start.getNested().put("body", bodyPayload);
		}
	}

	private void configureResponse(RestApiOperationNode operation, MessagingOperationDefinition opDefinition) {
		String contentType = operation.getResponseContentType();
		// Without a response content type, payload 1 is left untouched.
		if (contentType == null) {
			return;
		}

		EditablePayload end = opDefinition.getProperties().getPayload(1);

		if (ContentTypes.JSON_FORMAT_PATTERN.matcher(contentType).matches()) {
			end.setNodeFormatter("JSON.nodeformatter");
			String jsonRoot = this.adapter.getJsonSchemaRootId(operation.getResponseRootId());
			if (!StringUtils.isBlankOrNull(jsonRoot)) {
				// A "+" in the resolved root id stands for a space, as for the request root.
				jsonRoot = jsonRoot.replace("+", " ");

				JsonSchemaBuilder builder = this.schemaBuilder.getJsonSchemaSourceBuilder();
				end.setSchema(builder.getSchemaSourceId());
				end.setRoot(jsonRoot);
			}
		} else if (ContentTypes.XML_FORMAT_PATTERN.matcher(contentType).matches()) {
			end.setNodeFormatter("XML");
		}

		// Adds a dependency only when a schema is set on the response payload.
		if (end.getSchema() != null) {
			opDefinition.getDependencies().mutable().add(end.getSchema());
		}
	}

	private void configureStubProperties(RestApiOperationNode operation, EditableMEPProperties props) {
		// Works on the header config of the stub's request endpoint, so the filter settings below
		// apply to incoming stub requests.
		HeaderInterface stubProperties = new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null, props.getStubEndpointGetter(0).getHeaderConfig());
		stubProperties.setProperty("filterPath", true);

		// Without path parameters the stub matches the exact path; otherwise the resolved path is
		// used as a template, with its variables passed through escapeVars.
		if (operation.getPathParameters().isEmpty()) {
			stubProperties.setProperty("subpath", PathFilter.EXACT_PATH);
			stubProperties.setProperty("url", resolvePath(operation));
		} else {
			stubProperties.setProperty("subpath", PathFilter.PATH_TEMPLATE);
			stubProperties.setProperty("url", PathTemplate.escapeVars(resolvePath(operation)));
		}
	}

	/**
	 * Returns null when no server node encloses the operation.
	 */
	private String getLogicalTransportId(RestApiOperationNode operation) {
		RestApiServerNode transport = (RestApiServerNode) RestApiSyncUtils.fetchNodeOfType(operation, RestApiServerNode.class);
		if (transport == null) {
			return null;
		}

		List<RestApiSecurityScheme> requirements = operation.getSecuritySchemes().stream().findFirst().orElse(Collections.<RestApiSecurityScheme> emptyList());
		for (RestApiSecurityScheme requirement : requirements) {
			// Schemes may rewrite the server, and the id below is generated from the key of the
			// rewritten server.
			transport = requirement.applyToServer(transport);
		}

		String id = RestApiSyncUtils.generateId(this.syncSourceId, transport.getKey(), LOGICAL_TRANSPORT_TYPE);
		SyncSourceItem existing = this.results.getSyncTargetItem(id);
		// A transport already added is reused; its physical transports and security requests are
		// not created or recorded again.
		if (existing != null) {
			return id;
		}

		List<String> physicalIds = createPhysicalTransports(transport);

		String logicalId = createLogicalTransport(transport);
		// The logical transport is bound only to the first physical id, which follows the order of
		// the server's configurations.
		if (!physicalIds.isEmpty()) {
			this.results.addBinding(logicalId, physicalIds.get(0));
		}

		// Records each requirement against all physical transports of this server.
		requirements.forEach(r -> this.securityRequest.addRequest(r, physicalIds));
		return logicalId;
	}

	private String createLogicalTransport(RestApiServerNode transport) {
		InfrastructureComponentDefinition logical = (InfrastructureComponentDefinition) this.context.createResource(LOGICAL_TRANSPORT_TYPE);
		logical.setPhysicalInfrastructureType(PHYSICAL_TRANSPORT_TYPE);

		SyncSourceItem syncItem = createSyncItem(transport.getKey(), transport.getSourcePath(), transport.getName(), LOGICAL_TRANSPORT_TYPE, PHYSICAL_TRANSPORT_TYPE,
				transport.getCompareInfo());

		String itemID = syncItem.getItemID();
		logical.setID(itemID);
		// The parent is resolved like a resource parent and is null unless that resource was added
		// earlier.
		this.results.addLogicalItem(getParentItem(transport), syncItem, logical);

		return itemID;
	}

	private SyncSourceItem getParentItem(RestApiServerNode transport) {
		RestApiResourceNode parentResource = (RestApiResourceNode) RestApiSyncUtils.fetchNodeOfType(transport, RestApiResourceNode.class);
		if (parentResource == null) {
			return null;
		}
		return this.results.getSyncTargetItem(RestApiSyncUtils.generateId(this.syncSourceId, parentResource.getKey(), LOGICAL_RESOURCE_TYPE));
	}

	/**
	 * Returns one id per configuration in order; configurations already in the results contribute
	 * their existing id without being rebuilt.
	 */
	private List<String> createPhysicalTransports(RestApiServerNode server) {
		List<String> physicalIds = new ArrayList<String>();
		for (HttpConfiguration configuration : server.getConfigurations()) {
			String key = configuration.getKey();
			String id = RestApiSyncUtils.generateId(this.syncSourceId, key, PHYSICAL_TRANSPORT_TYPE);
			SyncSourceItem item = this.results.getSyncTargetItem(id);
			if (item == null) {
				// Environment tags are registered only when the physical transport is first
				// created.
				configuration.getTags().forEach(t -> this.results.addEnvironmentVariable(t, true));
				HttpTransportEditableResourceTemplate physical = (HttpTransportEditableResourceTemplate) this.context.createResource(PHYSICAL_TRANSPORT_TYPE);
				physical.setName(configuration.getName());

				if (configuration.getDocumentation() != null) {
					physical.getDocumentation().setDescription(configuration.getDocumentation());
				}

				physical.restoreTransportState(createPhysicalConfiguration(configuration));

				item = createSyncItem(key, configuration.getSourcePath(), physical.getName(), PHYSICAL_TRANSPORT_TYPE, null, configuration.getCompareInfo());

				physical.setID(item.getItemID());
				this.results.addPhysicalItem(item, physical);
			}
			physicalIds.add(item.getItemID());
		}
		return physicalIds;
	}

	private Config createPhysicalConfiguration(HttpConfiguration transport) {
		HttpTransportConfiguration httpCfg = new HttpTransportConfiguration();

		HttpCommonSettings commonCfg = httpCfg.getCommonSettings();
		// The port is reset to blank first so the check after the host handling can fill in the
		// default.
		commonCfg.setPort("");
		String host = transport.getHost();
		// With a host, the port is kept only if given; without a host, the default host is used
		// and the port stays blank.
		if (!StringUtils.isEmptyOrNull(host)) {
			commonCfg.setHost(transport.getHost());
			if (transport.getPort() != null) {
				commonCfg.setPort(transport.getPort());
			}
		} else {
			commonCfg.setHost(httpCfg.getCommonSettings().getHostWithDefault());
		}

		httpCfg.getClientSettings().setCredentialsType(transport.getCredentialsType());
		httpCfg.getSslSettings().setUseSsl(transport.getProtocol() == Protocol.HTTPS);

		// Example: a configuration with a host but a null port leaves the port blank here, so it
		// is replaced by the default port.
		if (StringUtils.isBlankOrNull(commonCfg.getPort())) {
			commonCfg.setPort(Integer.toString(httpCfg.getCommonSettingsPortOrDefault()));
		}

		if (this.proxyDefinition != null) {
			httpCfg.getClientSettings().setProxyDefinition(this.proxyDefinition);
		}

		Config cfg = new SimpleXMLConfig();
		// The transport settings are saved into a new XML config, which the caller restores into
		// the physical resource.
		httpCfg.saveState(cfg);
		return cfg;
	}

	/**
	 * The id combines the sync source id, key and target type; the compare info hash is stored
	 * with the item.
	 */
	private SyncSourceItem createSyncItem(String uniqueKey, List<String> sourcePath, String name, String targetType, String displayType, CompareInfo compareInfo) {
		String id = RestApiSyncUtils.generateId(this.syncSourceId, uniqueKey, targetType);
		SyncSourceItem item = new SyncSourceItem(name, id, this.syncSourceId, sourcePath.toArray(new String[0]), compareInfo.toHashCode());
		item.setTargetType(targetType);
		item.setDisplayType(displayType);
		item.setDisplayName(name);
		return item;
	}

	/**
	 * The base path and operation path are joined with no separator handling, e.g. "/v1" plus
	 * "/pets" gives "/v1/pets"; without a server config the result is an empty string.
	 */
	private String resolvePath(RestApiOperationNode operation) {
		HttpConfiguration config = getServerConfig(operation);
		if (config == null) {
			return "";
		}
		return config.getBasePath() + operation.getPath();
	}

	private HttpConfiguration getServerConfig(RestApiOperationNode operation) {
		RestApiServerNode transport = (RestApiServerNode) RestApiSyncUtils.fetchNodeOfType(operation, RestApiServerNode.class);
		if (transport != null) {
			return transport.getDefaultHttpConfiguration();
		}
		return null;
	}

	private A3MsgNode createHeaderNode(RestApiOperationNode operation, String transportId) {
		Message producerMsg = new DefaultMessage();
		HeaderInterface producer = new HTTPHeaderInterface(HeaderType.PRODUCER, producerMsg, null);
		producer.buildStructure();

		// GET is passed as the fallback method.
		producer.setProperty("method", HTTPMethod.valueOf(operation.getMethod(), HTTPMethod.GET));
		producer.setProperty("msgType", getFormatterForRequestContentType(operation));

		MessageField field = new MessageField(null, null, NativeTypes.MESSAGE.getType());
		field.setValue(producerMsg);

		// The existing props array is copied into a mutable list so Accept, Content-Type, declared
		// headers and the cookie header can be appended in that order.
		List<MessageProperty> props = new ArrayList<MessageProperty>(Arrays.asList((MessageProperty[]) producer.getProperty("props")));

		if (!StringUtils.isBlankOrNull(operation.getResponseContentType())) {
			props.add(new MessageProperty("Accept", NativeTypes.STRING.getType(), operation.getResponseContentType()));
		}

		if (!StringUtils.isBlankOrNull(operation.getRequestContentType())) {
			props.add(new MessageProperty("Content-Type", NativeTypes.STRING.getType(), operation.getRequestContentType()));
		}

		operation.getHeaders().forEach(header -> {
			addTags(header);
			// A declared header is enabled only when its parameter is required.
			props.add(toProperty(header));
		});

		String cookieString = parseCookieValue(operation);
		if (!StringUtils.isBlankOrNull(cookieString)) {
			MessageProperty cookieProperty = new MessageProperty(COOKIE_HEADER, NativeTypes.STRING.getType(), cookieString);
			cookieProperty.setEnabled(true);
			props.add(cookieProperty);
		}
		// The array is written back, since the list is a separate copy of the header's props.
		producer.setProperty("props", props.toArray(new MessageProperty[0]));

		// Wraps the producer message as a header bound to the HTTP transport type and the given
		// transport id.
		return A3MsgNode.withHeader(field, PHYSICAL_TRANSPORT_TYPE, transportId);
	}

	private String parseCookieValue(RestApiOperationNode operation) {
		// Example: cookies a and b with defaults 1 and 2 give "a=1; b=2"; with no cookies the
		// result is empty, so no Cookie header is added.
		return operation.getCookies().stream().map(this::addTags).map(c -> c.getName() + "=" + c.getDefaultValue()).collect(Collectors.joining("; "));
	}

	/**
	 * Returns the parameter unchanged so it can be used inside a stream map.
	 */
	private Parameter addTags(Parameter parameter) {
		EnvironmentProperty tag = parameter.getTag();
		if (tag != null) {
			this.results.addEnvironmentVariable(tag, true);
		}
		return parameter;
	}

	private MessageProperty toProperty(Parameter parameter) {
		MessageProperty property = new MessageProperty(parameter.getName(), parameter.getType().getType(), parameter.getDefaultValue());
		// Enabled mirrors whether the parameter is required.
		property.setEnabled(parameter.isRequired());
		return property;
	}

	/**
	 * Text is chosen when a JSON body root resolves, when there is no request content type, or
	 * when the mapper treats the content type as text; any other content type gives the byte array
	 * type.
	 */
	private String getFormatterForRequestContentType(RestApiOperationNode operation) {
		if (!StringUtils.isBlankOrNull((this.adapter.getJsonSchemaRootId(operation.getRequestBodyRootId())))) {
			return "http.text.message.type";
		}

		if (operation.getRequestContentType() == null) {
			return "http.text.message.type";
		}

		ContentTypeMapper mapper = ContentTypeMapper.INSTANCE;
		if (mapper.isText(operation.getRequestContentType())) {
			return "http.text.message.type";
		}
		return "http.byte.array.message.type";
	}

	private void configureParameterisedUrl(RestApiOperationNode operation) {
		String urlSchemaName = findUrlSchemaName(operation);
		String basePath = getBasePath(operation);
		WebUrlSchemaBuilder urlSchemaBuilder = this.schemaBuilder.getWebUrlSchemaBuilder(urlSchemaName, basePath);

		// Operations sharing a root id add only one URL to the schema; later ones return here.
		if (urlSchemaBuilder.contains(operation.getRootId())) {
			return;
		}

		ParameterizedURL.Builder builder = new ParameterizedURL.Builder(operation.getRootId(), basePath);

		buildPath(builder, operation.getPathParameters(), operation.getPath());
		buildQuery(builder, operation.getQueryParameters());

		urlSchemaBuilder.url(builder.build());
	}

	/**
	 * Returns null when no server node encloses the operation.
	 */
	private String findUrlSchemaName(RestApiOperationNode operation) {
		RestApiServerNode transport = (RestApiServerNode) RestApiSyncUtils.fetchNodeOfType(operation, RestApiServerNode.class);
		if (transport == null) {
			return null;
		}
		return transport.getUrlSchemaName();
	}

	/**
	 * Returns null when no server config is found.
	 */
	private String getBasePath(RestApiOperationNode operation) {
		HttpConfiguration httpConfig = getServerConfig(operation);
		if (httpConfig == null) {
			return null;
		}
		return httpConfig.getBasePath();
	}

	/**
	 * Example: "/pets/{petId}/" with a path parameter petId is trimmed to "pets/{petId}", then
	 * emits "/", literal "pets", "/", parameter petId, and a final "/" for the trailing slash.
	 */
	private void buildPath(ParameterizedURL.Builder b, Iterable<Parameter> pathParams, String resourcePath) {
		boolean trailingSlash = resourcePath.endsWith("/");
		if (trailingSlash) {
			resourcePath = resourcePath.substring(0, resourcePath.length() - "/".length());
		}
		if (resourcePath.startsWith("/")) {
			resourcePath = resourcePath.substring(1);
		}

		String[] segments = resourcePath.split("/");
		for (String segment : segments) {
			// Empty segments, such as those from "//", are skipped without adding a slash.
			if (StringUtils.isEmptyOrNull(segment)) {
				continue;
			}
			b.literalPath("/");

			// A segment whose name, with curly braces removed, matches no path parameter is kept
			// as a literal.
			Parameter p = Iterables.find(pathParams, new ParameterName(ParameterizedURLUtils.removeCurlies(segment)), null);
			if (p == null) {
				b.literalPath(segment);
			} else {
				Type type = p.getType();
				b.parameterisedPath(p.getName(), type);
			}
		}
		if (trailingSlash) {
			b.literalPath("/");
		}
	}

	private void buildQuery(ParameterizedURL.Builder builder, Iterable<QueryParameter> queryParams) {
		queryParams.forEach(param -> {
			if (param.isNameValuePair()) {
				// Name-value pairs use the parameter name both as the query parameter name and as
				// the name in the query string.
				builder.parameterisedNameValueQuery(param.getName(), param.getType(), param.getName(), param.getDefaultValue(), param.isRequired());
			} else {
				builder.parameterisedQuery(param.getName(), param.getType(), param.getDefaultValue(), param.isRequired());
			}

			// Each tagged query parameter registers its tag as an environment variable.
			EnvironmentProperty tag = param.getTag();
			if (tag != null) {
				this.results.addEnvironmentVariable(tag, true);
			}
		});
	}

	private void applyDocumentation(RestApiModelNode source, EditableResource resource) {
		Documentation doc = resource.getDocumentation();
		// The description is always replaced with the source's value; the external link is set
		// only when a URI exists.
		doc.setDescription(source.getDocumentation());
		URI documentationUri = source.getDocumentationUri();
		if (documentationUri != null) {
			doc.setExternalDocumentation(documentationUri.toString());
		}
	}
}
