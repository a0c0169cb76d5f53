/*
 * Turns one parsed REST operation into a messaging operation resource and registers it as a
 * logical item under its parent resource. transform runs the private configure steps in a fixed
 * order, and each step writes into the same operation definition's properties or dependencies. The
 * steps share the adapter, which supplies operations, transports and JSON root ids, and the
 * schemaBuilder, which supplies the URL, form and JSON schema builders. configureRequest and
 * configureParameterisedUrl cast the syncable found under the operation's transport key to
 * RestApiTransport without a null check, so that key must resolve. An operation that shares its
 * method and path with another one gets its request content type appended to its name.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.ContentTypeMapper;
import com.talnoro.a3.http.ContentTypes;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.functionN.Lists;
import com.talnoro.ghTester.component.model.Dependencies;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.http.swagger.sync.SwaggerRootParser;
import com.talnoro.http.url.schema.ParameterizedURLUtils;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestApiOperationTransformer extends RestApiTransformer<RestApiOperation> {

	/**
	 * Source of all parsed operations and transports, looked up by key, and of the JSON root ids
	 * for body and response schemas.
	 */
	private final RestSyncSourceAdapter adapter;
	/**
	 * Hands out the URL, form and JSON schema builders that several operations add to.
	 */
	private final RestSyncSchemaBuilder schemaBuilder;
	
	/**
	 * Matches a parameter by exact name, treating a null parameter as having a null name;
	 * buildPath uses it to find the declared path parameter for a URL segment.
	 */
	private static final class ParameterName implements Predicate<Parameter> {

		private final String name;

		public ParameterName(String name) {
			this.name = name;
		}

		@Override
		public boolean apply(Parameter param) {
			return StringUtils.equals(name, param != null ? param.getName() : null);
		}

	}
	public RestApiOperationTransformer(String syncSourceId,
			SyncSourceParserContext context,
			SyncResults results,
			RestSyncSourceAdapter adapter,
			RestSyncSchemaBuilder schemaBuilder) {
		super(syncSourceId, context, results);

		this.adapter = adapter;
		this.schemaBuilder = schemaBuilder;
	}
	
	/**
	 * Index 0 of the endpoint setters and payloads is the request side and index 1 the response
	 * side, which matches configureRequest using payload 0 and configureResponse using payload 1.
	 */
	@Override
	public void transform(final RestApiOperation restOperation) {
		String logicalType = "operation_resource";
		
		MessagingOperationDefinition opDefinition = (MessagingOperationDefinition) getContext().createResource(logicalType);
			
		final EditableMEPProperties props = opDefinition.getProperties();
		
		MEPProperties.EndpointSetter testIn = props.getTestEndpointSetter(0);
		MEPProperties.EndpointSetter testOut = props.getTestEndpointSetter(1);
		MEPProperties.EndpointSetter stubIn = props.getStubEndpointSetter(0);
		MEPProperties.EndpointSetter stubOut = props.getStubEndpointSetter(1);
		
		
		// Aggregates the test and stub request endpoints so that one call sets both; the dynamic
		// formatter is text or byte array depending on the request content type.
		MEPProperties.EndpointSetter ins = EditableMEPProperties.asAggregate(new MEPProperties.EndpointSetter[]{testIn, stubIn});
		ins.setDynamicFormatterID(getFormatterForRequestContentType(restOperation));
		
		// Aggregates every endpoint so that configureTransport sets the transport and formatter
		// once for all four.
		MEPProperties.EndpointSetter allEnpoints = EditableMEPProperties.asAggregate(new MEPProperties.EndpointSetter[]{ins, testOut, stubOut});
		
		// transport
		configureTransport(restOperation, opDefinition.getDependencies(), allEnpoints);
		
		// header node
		configureHeaderNode(restOperation, testIn, stubIn);
		
		// stub properties
		configureStubProperties(restOperation, props);
		
		// request schema
		configureRequest(restOperation, opDefinition);
		
		// response schema
		configureResponse(restOperation, opDefinition);
		
		// Parameterised Url
		configureParameterisedUrl(restOperation);
		
		
		applyDocumentation(restOperation, opDefinition);
		
		String operationName = getOrGenerateName(restOperation);
		
		// The parent is looked up under the service_component_resource type, which is the target
		// type RestApiResourceTransformer registers resources with, so the parent resource must
		// already be in the results for the link to form.
		addLogical(restOperation, operationName, logicalType, opDefinition, "service_component_resource");
	}
	
	/**
	 * Falls back to "METHOD path" when the name is blank. For example, an unnamed GET /pets
	 * becomes "GET /pets", and if another operation is also GET /pets and this one consumes
	 * application/json, it becomes "GET /pets [application/json]".
	 */
	private String getOrGenerateName(final RestApiOperation restOperation) {
		String name = restOperation.getName();
		
		// If no name we will generate one from operation's method and path
		if(StringUtils.isBlankOrNull(name)) {
			name = new StringBuilder().append(restOperation.getMethod().toUpperCase())
					.append(" ")
					.append(restOperation.getPath())
					.toString();
		}
		
		// Work out if there are other operations on the same endpoint
		// If so we will use keep the name and add the media type
		// If we don't add some distinction then there could be duplicate names, which is confusing
		List<RestApiOperation> samePathAndMethodOps = Lists.filter(adapter.getOperations(), new Predicate<RestApiOperation>() {
			@Override
			public boolean apply(RestApiOperation op) {
				// The identity check keeps the operation from matching itself, and the method and
				// path comparisons are exact and case-sensitive.
				if(op == restOperation) {
					return false;
				}
				if(!op.getMethod().equals(restOperation.getMethod())) {
					return false;
				}
				if(!op.getPath().equals(restOperation.getPath())) {
					return false;
				}
				return true;
			}
		});
		
		if(samePathAndMethodOps.isEmpty()) {
			return name;
		}
		
		String requestContentType = restOperation.getRequestContentType();
		
		// If no content type we don't need to do anything
		if(requestContentType == null) {
			return name;
		}
		
		return new StringBuilder()
				.append(name)
				.append(" [")
				.append(requestContentType)
				.append("]")
				.toString();
	}

	/**
	 * The transport id comes from getTransportId and is also recorded as a dependency of the
	 * operation; every endpoint gets the HTTP_Message formatter.
	 */
	private void configureTransport(RestApiOperation operation, Dependencies dependencies, MEPProperties.EndpointSetter allEnpoints) {
		String transportId = getTransportId(operation);
		
		allEnpoints.setTransportID(transportId);
		allEnpoints.setFormatterID("HTTP_Message");
		
		dependencies.mutable().add(transportId);
	}


	/**
	 * Payload 0 uses the REST node formatter over the URL schema with root "METHOD path", and the
	 * body goes in a nested payload under "body". Form data takes precedence and uses the form
	 * schema. Otherwise a JSON content type gives the JSON node formatter, with a schema only when
	 * the operation has a body schema. An XML content type sets only the node formatter. For POST
	 * /pets with application/json the JSON root is looked up with "POST /pets application/json".
	 */
	private void configureRequest(RestApiOperation operation, MessagingOperationDefinition opDefinition) {
		EditablePayload start = opDefinition.getProperties().getPayload(0);
		
		start.setNodeFormatter("rest_nodeformatter");
		
		RestApiTransport transport = (RestApiTransport) adapter.getSyncable(operation.getTransportKey());
		String urlSchemaName = transport.getUrlSchemaName();
		// The builder is keyed by URL schema name and base path, the same pair
		// configureParameterisedUrl uses, so the root set below names the URL entry added there;
		// the base path is null when there is no server config.
		WebUrlSchemaBuilder urlSchemaBuilder = schemaBuilder.getWebUrlSchemaBuilder(urlSchemaName, getBasePath(operation));

		start.setSchema(urlSchemaBuilder.getSchemaSourceId());
		start.setRoot(createEndpointRootId(operation));
		opDefinition.getDependencies().mutable().add(urlSchemaBuilder.getSchemaSourceId());
		
		EditablePayload bodyPayload = null;
		
		
		String nodeformatter = null;
		String schemaId = null;
		String rootId = null;
		
		
		// form data
		if(operation.getFormData() != null) {
			WebFormSchemaBuilder builder = schemaBuilder.getWebFormSchemaBuilder();
			rootId = createFormDataRootId(operation);
			nodeformatter = "form_urlencoded";
			
			schemaId = builder.getSchemaSourceId();
			// Registers the form fields under the same root id that the body payload points at.
			builder.formData(rootId, operation.getFormData());
		
		// Regular body
		} else {
		
			String contentType = operation.getRequestContentType();
			if(contentType != null) {
				if(ContentTypes.JSON_FORMAT_PATTERN.matcher(contentType).matches()) {
					nodeformatter = "JSON.nodeformatter";
					
					if(operation.hasBodySchema()) {
						JsonSchemaBuilder jsonSchemaBuilder = schemaBuilder.getJsonSchemaSourceBuilder();
						
						schemaId = jsonSchemaBuilder.getSchemaSourceId();
						String resourceId = createEndpointRootId(operation);
						rootId = adapter.getJsonRootId(resourceId + " " + contentType);
					}
					
				} else if(ContentTypes.XML_FORMAT_PATTERN.matcher(contentType).matches()) {
					nodeformatter = "XML";
					
					if(operation.hasBodySchema()) {
						// :TODO XSD support
					}
				}
			}
		}
		// A body payload is made even when no branch matched, in which case its formatter, schema
		// and root are all null.
		bodyPayload = new EditablePayload(nodeformatter, schemaId, rootId);
		
		// A schema dependency is recorded only when a form or JSON schema builder supplied an id.
		if(schemaId != null) {
			opDefinition.getDependencies().mutable().add(schemaId);
		}
		
		if(bodyPayload != null) {
			start.getNested().put("body", bodyPayload);
		}
	}

	/**
	 * Same "METHOD path" format as the endpoint root id, for example "POST /login".
	 */
	private String createFormDataRootId(RestApiOperation operation) {
		return new StringBuilder()
				.append(operation.getMethod().toUpperCase())
				.append(" ")
				.append(operation.getPath())
				.toString();
	}

	private String createEndpointRootId(RestApiOperation operation) {
		return new StringBuilder()
				.append(operation.getMethod().toUpperCase())
				.append(" ")
				.append(operation.getPath())
				.toString();
	}

	/**
	 * With no response content type, payload 1 is left untouched. For JSON, the root key also
	 * carries the response code, for example "GET /pets 200 application/json". Content types that
	 * are neither JSON nor XML set nothing.
	 */
	private void configureResponse(RestApiOperation operation, MessagingOperationDefinition opDefinition) {
		String contentType = operation.getResponseContentType();
		
		if(contentType == null) {
			return;
		}
		
		EditablePayload end = opDefinition.getProperties().getPayload(1);
		if(ContentTypes.JSON_FORMAT_PATTERN.matcher(contentType).matches()) {
			end.setNodeFormatter("JSON.nodeformatter");
			
			if(operation.hasResponseSchema()) {
				JsonSchemaBuilder builder = schemaBuilder.getJsonSchemaSourceBuilder();
				end.setSchema(builder.getSchemaSourceId());
				
				String resourceId = createEndpointRootId(operation);
				end.setRoot(adapter.getJsonRootId(resourceId + " " + operation.getResponseCode() + " " + contentType));
			}
			
		} else if(ContentTypes.XML_FORMAT_PATTERN.matcher(contentType).matches()) {
			end.setNodeFormatter("XML");
			
			if(operation.hasResponseSchema()) {
				// :TODO XSD support
			}
		}
		
		// Records the response schema as a dependency only when one is set.
		if(end.getSchema() != null) {
			opDefinition.getDependencies().mutable().add(end.getSchema());
		}
	}

	/**
	 * The test and stub request endpoints share one header node instance.
	 */
	private void configureHeaderNode(RestApiOperation operation, MEPProperties.EndpointSetter testIn, MEPProperties.EndpointSetter stubIn) {
		A3MsgNode producerMsgNode = createHeaderNode(operation);
		
		testIn.setHeader(producerMsgNode);
		stubIn.setHeader(producerMsgNode);
	}
	
	/**
	 * The stub filters on the resolved static path. An operation without path parameters matches
	 * that path exactly, while one with a parameter such as {id} matches only subpaths of its
	 * static part.
	 */
	private void configureStubProperties(RestApiOperation operation, EditableMEPProperties props) {
		HeaderInterface stubProperties = new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, (Message)null, props.getStubEndpointGetter(0).getHeaderConfig());
		//Stub tab 
		stubProperties.setProperty("url", resolvePath(operation));
		stubProperties.setProperty("filterPath", Boolean.TRUE);
		stubProperties.setProperty("subpath", operation.getPathParameters().isEmpty() ? PathFilter.EXACT_PATH : PathFilter.ONLY_SUBPATHS);
	}
	

	/**
	 * Returns null when the transport key does not resolve; otherwise builds the id with the same
	 * generateId scheme the transport was registered under.
	 */
	private String getTransportId(RestApiOperation operation) {
		String transportKey = operation.getTransportKey();
		RestApiSyncable transport = adapter.getSyncable(transportKey);
		
		if(transport == null) {
			return null; 
		}
		
		return RestApiSyncUtils.generateId(getSyncSourceId(), transport.getKey(), "infrastructure_component_resource");
	}

	/**
	 * An empty string is returned when no server config can be found, so the stub filter then
	 * carries only an empty URL.
	 */
	private String resolvePath(RestApiOperation operation) {
		// This URL is used to filter the request
		// If there is no active server then we don't have a base path
		
		RestApiServerConfig serverConfig = getServerConfig(operation);
		if(serverConfig == null) {
			return "";
		}
		
		// Create the url using the active base path then append the operation path
		// We strip the form operation path of any parameter information (i.e. anything in curlies {}) as we filter on fixed paths
		return new StringBuilder().append(serverConfig.getBasePath()).append(SwaggerRootParser.getStaticUrlPortion(operation.getPath())).toString();
	}

	/**
	 * Follows transport, then physical transport, then config, and returns null if any link in
	 * that chain is missing.
	 */
	private RestApiServerConfig getServerConfig(RestApiOperation operation) {
		String transportKey = operation.getTransportKey();
		RestApiSyncable transport = adapter.getSyncable(transportKey);
		RestApiPhysicalHttpTransport pTransport = null;
		if (transport != null) {
			pTransport = ((RestApiTransport)transport).getPhysical();
			if(pTransport != null) {
				return pTransport.getConfig();
			}
		}
		return null;
	}


	/**
	 * Builds a producer HTTP header over a new message, with the method parsed from the operation
	 * (GET is passed as the fallback) and the same message type as the request endpoints. Its
	 * property list is extended with Accept, Content-Type, the declared headers and the
	 * operation-scoped security headers, written back, and wrapped in a node tied to the
	 * operation's transport key.
	 */
	private A3MsgNode createHeaderNode(RestApiOperation operation) {
		Message producerMsg = new DefaultMessage();
		
		HeaderInterface producer = new HTTPHeaderInterface(HeaderType.PRODUCER, producerMsg, (String)null);
		
		producer.buildStructure();
		producer.setProperty("method", HTTPMethod.valueOf(operation.getMethod(), HTTPMethod.GET));
		producer.setProperty("msgType", getFormatterForRequestContentType(operation));
		
		MessageField field = new MessageField(null, null, NativeTypes.MESSAGE.getType());
		field.setValue(producerMsg);
		
		
		// The array is copied into an ArrayList because the list from Arrays.asList is fixed-size
		// and would throw UnsupportedOperationException on add.
		List<MessageProperty> props = new ArrayList<>(Arrays.asList((MessageProperty[])producer.getProperty("props")));
		
		if(!StringUtils.isBlankOrNull(operation.getResponseContentType())) {
			props.add(new MessageProperty("Accept", NativeTypes.STRING.getType(), operation.getResponseContentType()));
		}
		
		if(!StringUtils.isBlankOrNull(operation.getRequestContentType())) {
			props.add(new MessageProperty("Content-Type", NativeTypes.STRING.getType(), operation.getRequestContentType()));
		}
		
		for(Parameter header: operation.getHeaders()) {
			MessageProperty property = new MessageProperty(header.getName(), header.getType().getType(), header.getDefaultValue());
			// Optional headers are still added, but they start out disabled.
			property.setEnabled(header.isRequired());
			props.add(property);
		}
		
		RestApiSecurityScheme securityScheme = operation.getSecurityScheme();
		if(securityScheme instanceof RestApiSecurityScheme.OperationScopedSecurityScheme) {
			for(Parameter p: ((RestApiSecurityScheme.OperationScopedSecurityScheme)securityScheme).getHeaders()) {
				// The header value becomes a tag reference, and the declared default moves into
				// the environment property behind that tag.
				String tag = createApiKeyEnvironmentTag(securityScheme.getName(), p.getName(), p.getDefaultValue());
				MessageProperty property = new MessageProperty(p.getName(), p.getType().getType(), tag);
				property.setEnabled(p.isRequired());
				
				props.add(property);
			}
		}
		
		producer.setProperty("props", props.toArray(new MessageProperty[0]));
		
		return A3MsgNode.withHeader(field, "http_transport", operation.getTransportKey());
	}

	/**
	 * The result is text whenever there is a body schema, no request content type, or a content
	 * type the mapper reports as text. Only a schemaless body with a non-text content type gets
	 * the byte array type.
	 */
	private String getFormatterForRequestContentType(RestApiOperation operation) {
		if(operation.hasBodySchema()) {
			return "http.text.message.type";
		}
		
		if(operation.getRequestContentType() == null) {
			return "http.text.message.type";
		}
		
		if(ContentTypeMapper.INSTANCE.isText(operation.getRequestContentType())) {
			return "http.text.message.type";
		}
		
		return "http.byte.array.message.type";
	}

	private void configureParameterisedUrl(RestApiOperation operation) {
		RestApiTransport transport = (RestApiTransport) adapter.getSyncable(operation.getTransportKey());
		
		String basePath = getBasePath(operation); 
		WebUrlSchemaBuilder urlSchemaBuilder = schemaBuilder.getWebUrlSchemaBuilder(transport.getUrlSchemaName(), basePath);
		String rootId = createEndpointRootId(operation);
		
		// Operations that share method and path, and differ only in content type, share one URL
		// entry, and the first one transformed defines it.
		if(urlSchemaBuilder.contains(rootId)) {
			return;
		}
		
		ParameterizedURL.Builder builder = new ParameterizedURL.Builder(rootId, basePath);
		
		buildPath(builder, operation.getPathParameters(), operation.getPath());
		buildQuery(builder, operation.getQueryParameters(), operation.getSecurityScheme());
	
		
		urlSchemaBuilder.url(builder.build());
	}

	/**
	 * Null when the transport has no physical transport or server config.
	 */
	private String getBasePath(RestApiOperation operation) {
		RestApiServerConfig serverConfig = getServerConfig(operation);
		if(serverConfig == null) {
			return null;
		}
		return serverConfig.getBasePath();
	}


	/**
	 * Trims one leading and one trailing slash, then emits "/" before each non-empty segment. A
	 * segment is parameterised when its name without curly braces matches a path parameter;
	 * otherwise it stays literal, curly braces included. For example, "/pets/{petId}/" with
	 * parameter petId yields "/", "pets", "/", {petId}, "/". "/" alone trims to "", whose single
	 * empty segment is skipped, so only the restored trailing "/" remains.
	 */
	private void buildPath(final ParameterizedURL.Builder builder, final Iterable<Parameter> pathParams, String resourcePath) {
		boolean trailingSlash = resourcePath.endsWith("/");
		
		// get rid of trailing and leading slash
		if(trailingSlash) {
			resourcePath = resourcePath.substring(0, resourcePath.length() - "/".length());
		}
		
		if(resourcePath.startsWith("/")) {
			resourcePath = resourcePath.substring(1);
		}
		
		
		// create parameterised path
		for(String segment: resourcePath.split("/")) {
			
			// we shouldn't have any empty segments but just in case
			if(StringUtils.isEmptyOrNull(segment)) {
				continue;
			}
			
			// add slashes and segments
			builder.literalPath("/");
			
			Parameter p = Iterables.find(pathParams, new ParameterName(ParameterizedURLUtils.removeCurlies(segment)), null);
			if(p == null) {
				builder.literalPath(segment);
			} else {
				Type type = p.getType();
				builder.parameterisedPath(p.getName(), type);
			}
		}
		
		// add back on the trailing slash
		if(trailingSlash) {
			builder.literalPath("/");
		}
	}
	
	/**
	 * Declared query parameters become name-value or bare parameterised queries. Operation-scoped
	 * security query parameters are always name-value, with a tag reference as their default.
	 */
	private void buildQuery(final ParameterizedURL.Builder builder, final Iterable<QueryParameter> queryParams, RestApiSecurityScheme securityScheme) {
		for(final QueryParameter p: queryParams) {
			if(p.isNameValuePair()) {
				builder.parameterisedNameValueQuery(p.getName(), p.getType(), p.getName(), p.getDefaultValue(), p.isRequired());
			} else {
				builder.parameterisedQuery(p.getName(), p.getType(), p.getDefaultValue(), p.isRequired());
			}
		}
		
		if(securityScheme instanceof RestApiSecurityScheme.OperationScopedSecurityScheme) {
			List<Parameter> securityParams = ((RestApiSecurityScheme.OperationScopedSecurityScheme)securityScheme).getQueryParameters();
			for(Parameter p: securityParams) {
				String tag = createApiKeyEnvironmentTag(securityScheme.getName(), p.getName(), p.getDefaultValue());
				builder.parameterisedNameValueQuery(p.getName(), p.getType(), p.getName(), tag, p.isRequired());
			}
		}
	}

	/**
	 * Builds the tag name "sourceName/scheme/param" with every "%" replaced by "_". For example,
	 * source Petstore, scheme api_key and param key give "Petstore/api_key/key". The default value
	 * is registered under that tag in the results, and the tag reference is returned.
	 */
	private String createApiKeyEnvironmentTag(String schemeName, String paramName, String defaultValue) {
		String syncSourceName = getContext().getResourceName(getSyncSourceId());
		String tagName = String.format("%s/%s/%s", syncSourceName, schemeName, paramName).replaceAll("%", "_");
		addEnvironmentTag(new EnvironmentProperty(tagName, defaultValue, ""));
		return TagUtils.asTagReference(tagName);
	}
}
