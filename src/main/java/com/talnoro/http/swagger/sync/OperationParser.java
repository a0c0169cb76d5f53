/*
 * Turns one Swagger operation into a messaging operation resource, and records its URL, form data,
 * schema roots and security requests on the shared SwaggerSync. parse() runs fixed steps: it
 * reports undefined security schemes, picks a transport, chooses request and response content
 * types, sorts parameters by location, records body and response schema roots, builds the URL and
 * then assembles endpoints, payloads, headers and the stub path filter. The steps share state
 * through instance fields, so later steps read what earlier ones wrote. API key schemes from the
 * first security requirement become query parameters or headers whose values refer to generated
 * environment tags. The nested classes carry parameter data to the REST sync model and hold the
 * operation's location.
 */
package com.talnoro.http.swagger.sync;

import com.fasterxml.jackson.core.JsonPointer;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.http.ContentTypeMapper;
import com.talnoro.a3.http.ContentTypes;
import com.talnoro.a3.http.message.filter.PathFilter;
import com.talnoro.a3.http.mime.MIMEConstants;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.pathtemplate.PathTemplate;
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.ghTester.component.model.Dependencies;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.rest.sync.model.FormParameter;
import com.talnoro.http.rest.sync.security.ApiKeyConfigurationRequest;
import com.talnoro.http.url.schema.ParameterizedURLUtils;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaRoot;
import com.talnoro.json.schema.JSONSchemaUtils;
import com.talnoro.json.schema.SimpleType;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.swagger.models.ExternalDocs;
import io.swagger.models.Operation;
import io.swagger.models.Response;
import io.swagger.models.Scheme;
import io.swagger.models.parameters.HeaderParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.parameters.PathParameter;
import io.swagger.models.parameters.QueryParameter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Parses operations.
 */
public class OperationParser extends SwaggerParser {

    /**
     * Used with matches(), so the whole key must be "default" or exactly three digits. A key such
     * as "2XX" or "200 OK" fails, and parseResponses skips that response.
     */
    private static final Pattern RESPONSE_PATTERN = Pattern.compile("default|[0-9]{3}$");

    /**
     * Request content type assumed when the operation has a body parameter but no consumes type
     * could be chosen for it.
     */
    private static final String CONTENT_TYPE_JSON = "application/json";

    private final Operation operation;
    /**
     * Either the operationId or, when that is blank, the method and resource path joined by a
     * space. It serves as URL root, form data key, schema root prefix and display name.
     */
    private final String opName;
    /**
     * Supplies resource path and method to getOperationName, so it must be assigned before opName
     * is computed.
     */
    private final OperationContext context;

    /**
     * Filled by parseParameters and keyed by parameter name in first-seen order. A repeated name
     * keeps its first position but takes the later parameter's value.
     */
    private Map<String, PathParameter> pathParams;
    private Map<String, QueryParameter> queryParams;
    private Map<String, HeaderParameter> headerParams;
    /**
     * Kept as a list, so repeated form parameters are not merged. They are registered as form data
     * only for a urlencoded request.
     */
    private List<FormParameter> formParams;
    /**
     * Body schema root id, e.g. "addPet body[Object]". It stays null unless the body schema
     * resolves to exactly one object or array type.
     */
    private String bodySchemaRoot;
    /**
     * Root id for the chosen response, e.g. "getPet_200[Array]". Null leaves the response payload
     * unset.
     */
    private String responseSchemaRoot;
    /**
     * Set early in parse from consumes and produces. parseParameters may still default the request
     * type to JSON when a body is present.
     */
    private String responseContentType;
    private String requestContentType;

    /**
     * Both operation and context are required. opName is derived only after context is stored,
     * because the fallback name reads its method and resource path.
     */
    public OperationParser(Operation operation, OperationContext context, SwaggerSync source) {
        super(source);

        if (operation == null) {
            throw new IllegalArgumentException("@operation must be non null.");
        }

        if (context == null) {
            throw new IllegalArgumentException("@context must be non null.");
        }

        this.operation = operation;
        this.context = context;
        this.opName = getOperationName();
    }

    /**
     * Order matters. Content types must be known before parseParameters, which reads
     * requestContentType to default a body to JSON and to decide on form data. buildUrl and
     * buildOperation dereference the parameter maps that parseParameters creates.
     */
    @Override
    public void parse() {
        checkSecuritySchemes();
        // The transport id is reused in buildOperation for all endpoints, the header node and the
        // dependencies.
        String transportId = parseSchemes();

        this.requestContentType = getRequestContentType();
        this.responseContentType = getResponseContentType();

        parseParameters();
        parseResponses();

        buildUrl();

        buildOperation(transportId);
    }

    /**
     * Gathers scheme names from every security requirement, not just the first. For each name
     * without a definition it records a result message against the operation, and parsing carries
     * on.
     */
    private void checkSecuritySchemes() {
        Set<String> schemes = Sets.newHashSet();

        for (Map<String, List<String>> securityRequirements : getSecurity()) {
            schemes.addAll(securityRequirements.keySet());
        }

        for (  String schemeName : schemes) {
            SecurityScheme securityScheme = getSwaggerSync().getSecurityScheme(schemeName);

            if (securityScheme == null) {
                getSwaggerSync().getResults().addMessage(opName, 1, MessageFormat.format(GHMessages.SchemesParser_0, schemeName));
            }
        }
    }

    /**
     * Operation schemes win whenever they are non-null, even if empty. Only a null list falls back
     * to the global schemes, and an empty global list falls back to the API's single access
     * scheme.
     */
    private String parseSchemes() {
        SwaggerSync sync = getSwaggerSync();

        Collection<Scheme> schemes = operation.getSchemes();

        if (schemes == null) {
            schemes = sync.getGlobalSchemes();

            if (schemes.isEmpty()) {
                schemes = Collections.singletonList(sync.getApiAccessScheme());
            }
        }

        SchemesParser parser = new SchemesParser(schemes, getSecurity(), sync, opName);
        parser.parse();

        return selectParserdTransport(schemes, parser);
    }

    /**
     * Picks HTTP over HTTPS, then asks the schemes parser for the matching transport. A security
     * scheme name is passed only when the first security requirement holds a basic-authentication
     * scheme; the first such name in key order wins, otherwise null is passed.
     */
    private String selectParserdTransport(Collection<Scheme> schemes, SchemesParser parser) {
        Scheme scheme = selectScheme(schemes);

        List<Map<String, List<String>>> security = getSecurity();

        if (security == null || security.isEmpty()) {
            return parser.getTransport(scheme, null);
        }

        for (Iterator iterator = security.get(0).keySet().iterator(); iterator.hasNext();) {
            String securitySchemeName = (String) iterator.next();
            SecurityScheme securityScheme = getSwaggerSync().getSecurityScheme(securitySchemeName);

            if (securityScheme instanceof SecurityScheme.BasicAuthenticationScheme) {
                return parser.getTransport(scheme, securitySchemeName);
            }
        }

        return parser.getTransport(scheme, null);
    }

    /**
     * Non-null operation security replaces the global list. An empty operation list therefore
     * means no security even when global requirements exist.
     */
    private List<Map<String, List<String>>> getSecurity() {
        List<Map<String, List<String>>> security = operation.getSecurity();

        if (security != null) {
            return security;
        }

        return getSwaggerSync().getGlobalSecurity();
    }

    /**
     * For each response with a valid code and a schema, registers a schema processing root. Only
     * the response picked by getOperationResponseName becomes responseSchemaRoot, and only when
     * its resolved schema has a single object or array type.
     */
    private void parseResponses() {
        Map<String, Response> responses = operation.getResponses();

        if (responses == null) {
            return;
        }

        Set<Map.Entry<String, Response>> entrySet = responses.entrySet();
        String operationResponseName = getOperationResponseName(responses);

        for (Map.Entry<String,Response> responseEntry : entrySet) {
            String responseCode = responseEntry.getKey();

            if (!RESPONSE_PATTERN.matcher(responseCode).matches()) {
                continue;
            }

            SwaggerSourceJSONPointerProvider provider = getSwaggerSync().getSwaggerSourceJSONPointerProvider();

            JsonPointer schema = provider.getResponseSchema(responseEntry.getValue());

            if (schema == null) {
                continue;
            }

            // With opName "getPet" and code "200", the id is "getPet_200" and the title is "getPet
            // 200 response".
            String rootId = MessageFormat.format("{0}_{1}", opName, responseCode); //$NON-NLS-1$
            String rootTitle = MessageFormat.format("{0} {1} response", opName, responseCode); //$NON-NLS-1$

            getSwaggerSync().addSchemaProcessingRoot(new JSONSchemaRoot(schema, rootTitle, rootId));

            JSONContext schemaContext = getSwaggerSync().getJsonContext().moveTo(schema);

            schemaContext = JSONSchemaUtils.resolveReference(schemaContext);

            List<SimpleType> types = JSONSchemaUtils.getType(schemaContext.getCurrentNode());

            // A schema with several types or a primitive type still registers its root but leaves
            // responseSchemaRoot unset, so no JSON response payload is configured.
            if (responseCode.equals(operationResponseName) && types.size() == 1) {
                SimpleType type = Iterables.getFirst(types, null);

                if (type == SimpleType.OBJECT) {
                    this.responseSchemaRoot = rootId + "[Object]"; //$NON-NLS-1$
                } else if (type == SimpleType.ARRAY) {
                    this.responseSchemaRoot = rootId + "[Array]"; //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Names the URL by opName, the same root later used for payload 0. Path segments are added
     * before query parameters.
     */
    private void buildUrl() {
        ParameterizedURL.Builder builder = new ParameterizedURL.Builder(opName, ""); //$NON-NLS-1$

        buildPath(builder, this.pathParams.values());
        buildQuery(builder, this.queryParams.values());

        getSwaggerSync().addUrl(builder.build());
    }

    /**
     * Path-level parameters come before the operation's own, so an operation parameter with the
     * same name replaces the inherited one in the path, query and header maps. Parameters with a
     * blank or unrecognised location are skipped. Each cast relies on the Swagger model class
     * matching its "in" value.
     */
    private void parseParameters() {
        this.pathParams = Maps.newLinkedHashMap();
        this.queryParams = Maps.newLinkedHashMap();
        this.headerParams = Maps.newLinkedHashMap();
        this.formParams = new ArrayList<>();

        List<Parameter> inheritedParams = this.context.pathParameters != null ?
                this.context.pathParameters :
                Collections.emptyList();

        List<Parameter> localParams = this.operation.getParameters() != null ?
                this.operation.getParameters() :
                Collections.emptyList();

        for (Parameter param : Iterables.concat(inheritedParams, localParams)) {
            String in = param.getIn();

            if (StringUtils.isBlankOrNull(in)) {
                continue;
            }

            switch (in) {
                case "path": //$NON-NLS-1$
                    this.pathParams.put(param.getName(), (PathParameter) param);
                    break;
                case "header": //$NON-NLS-1$
                    this.headerParams.put(param.getName(), (HeaderParameter) param);
                    break;
                case "formData": //$NON-NLS-1$
                    this.formParams.add(new SwaggerFormParameter((io.swagger.models.parameters.FormParameter) param));
                    break;
                case "query": //$NON-NLS-1$
                    this.queryParams.put(param.getName(), (QueryParameter) param);
                    break;
                case "body": //$NON-NLS-1$
                    // The body schema is looked up from the operation rather than from the
                    // parameter; with no schema the parameter is skipped.
                    SwaggerSourceJSONPointerProvider provider = getSwaggerSync().getSwaggerSourceJSONPointerProvider();
                    JsonPointer schema = provider.getOperationSchema(this.operation);

                    if (schema == null) {
                        continue;
                    }

                    // A body without a chosen consumes type is treated as JSON, which lets
                    // buildOperation attach a JSON body payload.
                    if (this.requestContentType == null) {
                        this.requestContentType = CONTENT_TYPE_JSON;
                    }

                    // The title also serves as the root id, e.g. "addPet body", and the type
                    // suffix below yields "addPet body[Object]".
                    String rootTitle = new StringBuilder().append(getOperationName()).append(" body").toString(); //$NON-NLS-1$

                    getSwaggerSync().addSchemaProcessingRoot(new JSONSchemaRoot(schema, rootTitle, rootTitle));

                    JSONContext schemaContext = getSwaggerSync().getJsonContext().moveTo(schema);

                    schemaContext = JSONSchemaUtils.resolveReference(schemaContext);

                    List<SimpleType> types = JSONSchemaUtils.getType(schemaContext.getCurrentNode());

                    // Only a single object or array type sets bodySchemaRoot. Otherwise the root
                    // is still registered, but no JSON body payload follows.
                    if (types.size() == 1) {
                        SimpleType type = Iterables.getFirst(types, null);

                        if (type == SimpleType.OBJECT) {
                            this.bodySchemaRoot = rootTitle + "[Object]"; //$NON-NLS-1$
                        } else if (type == SimpleType.ARRAY) {
                            this.bodySchemaRoot = rootTitle + "[Array]"; //$NON-NLS-1$
                        }
                    }

                    break;
            }
        }

        // Form data is registered under opName only for a urlencoded request, and buildOperation
        // checks this registration to choose the form payload. Form parameters of a multipart
        // request are collected but not registered.
        if ("application/x-www-form-urlencoded".equals(this.requestContentType)) { //$NON-NLS-1$
            getSwaggerSync().addFormData(this.opName, new FormData(this.formParams));
        }
    }

    private String getRequestContentType() {
        return getContentType(getApplicableConsumes());
    }

    private String getResponseContentType() {
        return getContentType(getApplicableProduces());
    }

    /**
     * Operation consumes override the global list when non-null; otherwise the global list is
     * returned as given.
     */
    private Iterable<String> getApplicableConsumes() {
        if (this.operation.getConsumes() != null) {
            return this.operation.getConsumes();
        }

        return getSwaggerSync().getGlobalConsumes();
    }

    /**
     * Operation produces override the global list when non-null; otherwise the global list is
     * returned as given.
     */
    private Iterable<String> getApplicableProduces() {
        if (this.operation.getProduces() != null) {
            return this.operation.getProduces();
        }

        return getSwaggerSync().getGlobalProduces();
    }

    /**
     * When consumes and produces share types, that overlap decides both the request and the
     * response type: a JSON type first, else the first shared type in consumes order. allowedTypes
     * is used only when there is no overlap. Example: consumes [application/xml, application/json]
     * and produces [application/json, text/plain] give application/json for both. An empty list
     * yields null.
     */
    private String getContentType(Iterable<String> allowedTypes) {
        if (getApplicableConsumes() != null && getApplicableProduces() != null) {
            final Sets.SetView<String> inAndOutTypes = Sets.intersection(Sets.newLinkedHashSet(getApplicableConsumes()), Sets.newLinkedHashSet(getApplicableProduces()));

            if (!inAndOutTypes.isEmpty()) {
                return Iterables.find(inAndOutTypes, contentType -> ContentTypes.JSON_FORMAT_PATTERN.matcher(contentType).matches(), Iterables.getFirst(inAndOutTypes, null));
            }
        }

        if (allowedTypes != null) {
            return Iterables.find(allowedTypes, contentType -> ContentTypes.JSON_FORMAT_PATTERN.matcher(contentType).matches(), Iterables.getFirst(allowedTypes, null));
        }

        return null;
    }

    /**
     * Only API key schemes located in the query are considered. A query parameter named like a
     * key's parameter gets a tag reference as default, and its scheme is removed. Each key left
     * over is then appended once as a required string parameter.
     */
    private void buildQuery(ParameterizedURL.Builder builder, Iterable<QueryParameter> queryParams) {
        Map<String, SecurityScheme.APIKeyScheme> apiKeySchemes = getAPIKeySchemes(SecurityScheme.APIKeyScheme.Location.QUERY);

        for (QueryParameter p : queryParams) {
            Type type = SwaggerTypeMapper.getTypeFor(p.getType(), p.getFormat());
            // The Swagger default is turned into text by the mapped type before it becomes the URL
            // default.
            String defaultValue = type.toString(p.getDefaultValue());
            String name = p.getName();

            if (apiKeySchemes.containsKey(name)) {
                SecurityScheme.APIKeyScheme scheme = apiKeySchemes.remove(name);

                defaultValue = addApiKeyParameterConfigurationRequest(scheme, name, type, defaultValue, p.getRequired(), p.getDescription());
            }

            builder.parameterisedNameValueQuery(name, type, name, defaultValue, p.getRequired());
        }

        for (SecurityScheme.APIKeyScheme apiKeyScheme : apiKeySchemes.values()) {
            Type type = NativeTypes.STRING.getInstance();
            String name = apiKeyScheme.getParameterName();
            String defaultValue = addApiKeyParameterConfigurationRequest(apiKeyScheme, name, type, null, true, null);

            builder.parameterisedNameValueQuery(name, type, name, defaultValue, true);
        }
    }

    /**
     * Stores the incoming default in a new environment tag and replaces the value with a reference
     * to that tag. It then queues a configuration request labelled by the key's location. Callers
     * put the returned reference into the URL or header.
     */
    private String addApiKeyParameterConfigurationRequest(SecurityScheme.APIKeyScheme scheme, String parameterName, Type type, String defaultValue, boolean required, String description) {
        String schemeType;

        if (scheme.getLocation() == SecurityScheme.APIKeyScheme.Location.HEADER) {
            schemeType = "API key in header"; //$NON-NLS-1$
        } else {
            schemeType = "API key in query"; //$NON-NLS-1$
        }

        EnvironmentProperty tag = createApiKeyEnvironmentTag(scheme, defaultValue);

        defaultValue = TagUtils.asTagReference(tag.getName());

        getSwaggerSync().addSecurityConfigurationRequest(new ApiKeyConfigurationRequest(scheme.getName(), schemeType, new SwaggerParameter(parameterName, type, defaultValue, required, description, tag)));

        return defaultValue;
    }

    /**
     * Rebuilds the resource path segment by segment. The leading slash is dropped, one trailing
     * slash is remembered and re-added at the end, and empty segments from doubled slashes are
     * skipped. Example: "/pets/{petId}/" gives "/", "pets", "/", parameter petId, "/".
     */
    private void buildPath(ParameterizedURL.Builder builder, Iterable<PathParameter> pathParams) {
        String resourcePath = this.context.resourcePath;

        if (resourcePath.startsWith("/")) { //$NON-NLS-1$
            resourcePath = resourcePath.substring(1);
        }

        boolean trailingSlash = resourcePath.endsWith("/"); //$NON-NLS-1$

        if (trailingSlash) {
            resourcePath = resourcePath.substring(0, resourcePath.length() - "/".length()); //$NON-NLS-1$
        }

        for (String segment : resourcePath.split("/")) { //$NON-NLS-1$
            if (StringUtils.isEmptyOrNull(segment)) {
                continue;
            }

            builder.literalPath("/"); //$NON-NLS-1$

            PathParameter p = null;

            // A "{name}" segment becomes a typed path parameter only when a path parameter of that
            // name exists. A mixed segment such as "{id}.json" fails the brace test and stays
            // literal.
            if (segment.startsWith("{") && segment.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
                p = Iterables.find(pathParams, new ParameterName(ParameterizedURLUtils.removeCurlies(segment)), null);
            }

            if (p == null) {
                builder.literalPath(segment);
            } else {
                Type type = SwaggerTypeMapper.getTypeFor(p.getType(), p.getFormat());

                builder.parameterisedPath(p.getName(), type);
            }
        }

        if (trailingSlash) {
            builder.literalPath("/"); //$NON-NLS-1$
        }
    }

    /**
     * Creates the operation resource and wires both test and stub endpoints. It then sets the URL
     * payload plus any body and response payloads, attaches the request header node and configures
     * the stub path filter. Finally it records dependencies and registers the sync item under the
     * parent.
     */
    private void buildOperation(String transportId) {
        MessagingOperationDefinition op = (MessagingOperationDefinition) createResource("operation_resource"); //$NON-NLS-1$
        op.setID(generateId(opName, "operation_resource")); //$NON-NLS-1$
        setDocumentation(op);

        EditableMEPProperties props = op.getProperties();

        // get explicit indexes
        MEPProperties.EndpointSetter testIn = props.getTestEndpointSetter(0);
        // Index 0 is the request side and index 1 the response side, for test and stub alike.
        MEPProperties.EndpointSetter testOut = props.getTestEndpointSetter(1);

        MEPProperties.EndpointSetter stubIn = props.getStubEndpointSetter(0);
        MEPProperties.EndpointSetter stubOut = props.getStubEndpointSetter(1);

        // aggregate all inbounds, test and stub
        MEPProperties.EndpointSetter ins = EditableMEPProperties.asAggregate(testIn, stubIn);
        // Only the inbound endpoints get the request-specific formatter; the aggregate below
        // covers all four endpoints.
        ins.setDynamicFormatterID(getFormatterForRequestContentType());

        // implicitly ensure all outbounds, test and stub
        MEPProperties.EndpointSetter allEnpoints = EditableMEPProperties.asAggregate(ins, testOut, stubOut);
        allEnpoints.setTransportID(transportId);
        allEnpoints.setFormatterID("HTTP_Message"); //$NON-NLS-1$

        // Payload 0 carries the URL message from the web URL schema, rooted at opName as
        // registered by buildUrl.
        EditablePayload start = props.getPayload(0);
        start.setNodeFormatter("rest_nodeformatter");//$NON-NLS-1$
        start.setSchema(getSwaggerSync().getWebUrlSchemaId());
        start.setRoot(this.opName);
        EditablePayload bodyPayload = null;

        // The body payload is chosen by first match: registered form data, then a multipart
        // content type, then a JSON body root when the request type is not XML. Any other case
        // leaves the request without a nested body payload.
        if (getSwaggerSync().getFormData().containsKey(this.opName)) {
            bodyPayload = new EditablePayload("form_urlencoded", getSwaggerSync().getWebFormSchemaId(), this.opName); //$NON-NLS-1$
        } else if (this.requestContentType != null) {
            if (this.requestContentType.startsWith("multipart/")) { //$NON-NLS-1$
                bodyPayload = new EditablePayload("mime_nodeformatter", MIMEConstants.SCHEMA_TYPE.text(), "multipart_root");  //$NON-NLS-1$//$NON-NLS-2$
            } else if (this.bodySchemaRoot != null && !ContentTypes.XML_FORMAT_PATTERN.matcher(this.requestContentType).matches()) {
                bodyPayload = new EditablePayload("JSON.nodeformatter", getSwaggerSync().getJSONSchemaId(), this.bodySchemaRoot); //$NON-NLS-1$
            }
        }

        if (bodyPayload != null) {
            start.getNested().put("body", bodyPayload); //$NON-NLS-1$
        }

        // The JSON response payload is set only when a response root exists and the response type
        // is not XML. A null response type also passes.
        if (this.responseSchemaRoot != null && (this.responseContentType == null || !ContentTypes.XML_FORMAT_PATTERN.matcher(this.responseContentType).matches())) {
            EditablePayload end = props.getPayload(1);
            end.setNodeFormatter("JSON.nodeformatter");//$NON-NLS-1$
            end.setSchema(getSwaggerSync().getJSONSchemaId());
            end.setRoot(this.responseSchemaRoot);
        }

        A3MsgNode producerMsgNode = createHeaderNode(transportId);

        // The same header node instance is given to both the test and the stub inbound endpoints.
        testIn.setHeader(producerMsgNode);
        stubIn.setHeader(producerMsgNode);

        // The stub filters incoming requests by path. With no path parameters it matches the
        // resource path exactly; otherwise it matches a template built from the path by
        // PathTemplate.escapeVars.
        HeaderInterface stubProperties = new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null, props.getStubEndpointGetter(0).getHeaderConfig());
        stubProperties.setProperty("filterPath", Boolean.TRUE); //$NON-NLS-1$

        // The test uses the parameter map, not the path text. A path with braces but no declared
        // path parameters is therefore still matched exactly.
        if (this.pathParams.isEmpty()) {
            stubProperties.setProperty("subpath", PathFilter.EXACT_PATH); //$NON-NLS-1$
            stubProperties.setProperty("url", this.context.resourcePath); //$NON-NLS-1$
        } else {
            stubProperties.setProperty("subpath", PathFilter.PATH_TEMPLATE); //$NON-NLS-1$
            stubProperties.setProperty("url", PathTemplate.escapeVars(this.context.resourcePath)); //$NON-NLS-1$
        }

        Dependencies dependencies = op.getDependencies();
        dependencies.mutable().add(transportId);
        dependencies.mutable().add(getSwaggerSync().getWebUrlSchemaId());

        // Locates the operation in the source document through "paths", the resource path as
        // written and the lower-cased method name.
        String[] path = new String[] { "paths", this.context.resourcePath, this.context.method.toString().toLowerCase() };  //$NON-NLS-1$
        SyncSourceItem syncItem = createSyncItem(this.opName, op.getID(), path, this.opName);
        syncItem.setTargetType("operation_resource"); //$NON-NLS-1$
        syncItem.setDisplayName(opName);

        addLogicalItem(this.context.parent, op, syncItem);
    }

    /**
     * The description falls back to the summary and then to an empty string. The external
     * documentation URL is set only when both the object and its URL are present.
     */
    private void setDocumentation(MessagingOperationDefinition op) {
        Documentation docs = op.getDocumentation();

        String description = this.operation.getDescription();

        if (description == null) {
            description = this.operation.getSummary();

            if (description == null) {
                description = ""; //$NON-NLS-1$
            }
        }

        docs.setDescription(description);

        ExternalDocs externalDocs = this.operation.getExternalDocs();

        if (externalDocs != null) {
            String externalUrl = externalDocs.getUrl();

            if (externalUrl != null) {
                docs.setExternalDocumentation(externalUrl);
            }
        }
    }

    /**
     * Text is chosen for JSON body roots, for requests without a content type and for types the
     * mapper reports as text; any other type uses the byte array message type. It is called both
     * for the inbound formatter and for the header's msgType, so the two agree.
     */
    private String getFormatterForRequestContentType() {
        if (bodySchemaRoot != null) {
            return "http.text.message.type"; //$NON-NLS-1$
        }

        if (this.requestContentType == null) {
            // some operations have no body, assume text...
            return "http.text.message.type"; //$NON-NLS-1$
        }

        if (ContentTypeMapper.INSTANCE.isText(this.requestContentType)) {
            return "http.text.message.type"; //$NON-NLS-1$
        } else {
            return "http.byte.array.message.type"; //$NON-NLS-1$
        }
    }

    /**
     * Builds the producer header from the method, the message type and the default property list.
     * That list is extended with Accept and Content-Type when non-blank, with each header
     * parameter as a typed property, and with the header API keys. The node wraps the message with
     * the transport id.
     */
    private A3MsgNode createHeaderNode(String transportId) {
        Message producerMsg = new DefaultMessage();
        HeaderInterface producer = new HTTPHeaderInterface(HeaderType.PRODUCER, producerMsg, null);
        producer.buildStructure();
        producer.setProperty("method", this.context.method); //$NON-NLS-1$
        producer.setProperty("msgType", getFormatterForRequestContentType()); //$NON-NLS-1$

        MessageField field = new MessageField(null, null, NativeTypes.MESSAGE.getType());
        field.setValue(producerMsg);

        // Copied into an ArrayList because Arrays.asList is fixed-size and entries are appended
        // below.
        List<MessageProperty> props = new ArrayList<>(Arrays.asList((MessageProperty[]) producer.getProperty("props"))); //$NON-NLS-1$

        if (!StringUtils.isBlankOrNull(this.responseContentType)) {
            props.add(new MessageProperty("Accept", NativeTypes.STRING.getType(), this.responseContentType)); //$NON-NLS-1$
        }

        if (!StringUtils.isBlankOrNull(this.requestContentType)) {
            props.add(new MessageProperty("Content-Type", NativeTypes.STRING.getType(), this.requestContentType)); //$NON-NLS-1$
        }

        for (HeaderParameter header : this.headerParams.values()) {
            Type type = SwaggerTypeMapper.getTypeFor(header.getType(), header.getFormat());
            String defaultValue = type.toString(header.getDefaultValue());

            MessageProperty property = new MessageProperty(header.getName(), type.getType(), defaultValue);
            // Optional headers are still listed, but disabled.
            property.setEnabled(header.getRequired());

            props.add(property);
        }

        insertOrUpdateApiKeyHeaders(props);

        producer.setProperty("props", props.toArray(new MessageProperty[0])); //$NON-NLS-1$

        return A3MsgNode.withHeader(field, "http_transport", transportId); //$NON-NLS-1$
    }

    /**
     * A header whose exact, case-sensitive name equals a key's parameter name keeps its value as
     * the tag default and gets a tag reference instead. Keys with no matching header are appended
     * as string headers with an empty default. Matched schemes are removed first, so no key header
     * is added twice.
     */
    private void insertOrUpdateApiKeyHeaders(List<MessageProperty> headers) {
        Map<String, SecurityScheme.APIKeyScheme> apiKeySchemes = getAPIKeySchemes(SecurityScheme.APIKeyScheme.Location.HEADER);

        for (  MessageProperty apiKeyHeader : headers) {
            SecurityScheme.APIKeyScheme scheme = apiKeySchemes.remove(apiKeyHeader.getName());
            if (scheme != null) {
                String defaultValue = addApiKeyParameterConfigurationRequest(scheme, apiKeyHeader.getName(), apiKeyHeader.getNativeType().getInstance(), apiKeyHeader.getValue(), true, null);
                apiKeyHeader.setValue(defaultValue);
            }
        }

        for (SecurityScheme.APIKeyScheme apiKeyScheme : apiKeySchemes.values()) {
            MessageProperty apiKeyHeader = new MessageProperty(apiKeyScheme.getParameterName(), NativeTypes.STRING.getType(), ""); //$NON-NLS-1$

            headers.add(apiKeyHeader);

            String defaultValue = addApiKeyParameterConfigurationRequest(apiKeyScheme, apiKeyHeader.getName(), NativeTypes.STRING.getInstance(), apiKeyHeader.getValue(), true, null);

            apiKeyHeader.setValue(defaultValue);
        }
    }

    /**
     * The tag name is the API title and the scheme name joined by "/", each with "%" replaced by
     * "_". Example: title "Pets 100%" and scheme "key" give "Pets 100_/key". The tag holds the
     * given default and is added to the sync results.
     */
    private EnvironmentProperty createApiKeyEnvironmentTag(SecurityScheme.APIKeyScheme apiKeyScheme, String defaultValue) {
        String title = getSwaggerSync().getTitle().replaceAll("%", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        String schemeName = apiKeyScheme.getName().replaceAll("%", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        String apiKeyTagName = String.format("%s/%s", title, schemeName); //$NON-NLS-1$
        EnvironmentProperty tag = new EnvironmentProperty(apiKeyTagName, defaultValue, ""); //$NON-NLS-1$

        getSwaggerSync().getResults().addEnvironmentVariable(tag, true);

        return tag;
    }

    /**
     * Reads only the first security requirement and keeps the API key schemes at the requested
     * location, sorted by parameter name. When two schemes share a parameter name, the one
     * iterated last remains. No security gives an empty map.
     */
    private Map<String, SecurityScheme.APIKeyScheme> getAPIKeySchemes(SecurityScheme.APIKeyScheme.Location location) {
        Map<String, SecurityScheme.APIKeyScheme> ret = new TreeMap<>();
        List<Map<String, List<String>>> security = getSecurity();

        if (security == null || security.isEmpty()) {
            return ret;
        }

        Map<String, List<String>> firstSec = security.get(0);

        for (String securitySchemeName : firstSec.keySet()) {
            SecurityScheme securityScheme = getSwaggerSync().getSecurityScheme(securitySchemeName);

            if (securityScheme instanceof SecurityScheme.APIKeyScheme && ((SecurityScheme.APIKeyScheme) securityScheme).getLocation() == location) {
                SecurityScheme.APIKeyScheme apiKeyScheme = (SecurityScheme.APIKeyScheme) securityScheme;

                ret.put(apiKeyScheme.getParameterName(), apiKeyScheme);
            }
        }

        return ret;
    }

    /**
     * Any set without HTTP or HTTPS yields null, which is passed on to the schemes parser.
     */
    private Scheme selectScheme(Collection<Scheme> schemes) {
        if (schemes.contains(Scheme.HTTP)) {
            return Scheme.HTTP;
        } else if (schemes.contains(Scheme.HTTPS)) {
            return Scheme.HTTPS;
        }

        return null;
    }

    /**
     * A single response is chosen whatever its code; if that code fails RESPONSE_PATTERN,
     * parseResponses skips it anyway. Otherwise "200" wins, then "default". Example: codes
     * {"201","400"} give null, so no response root is set.
     */
    private String getOperationResponseName(Map<String, Response> responses) {
        if (responses.size() == 1) {
            return Iterables.getFirst(responses.keySet(), null);
        }

        if (responses.containsKey("200")) { //$NON-NLS-1$
            return "200"; //$NON-NLS-1$
        }

        if (responses.containsKey("default")) { //$NON-NLS-1$
            return "default"; //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Falls back to the method's text, a space and the resource path when operationId is blank.
     */
    private String getOperationName() {
        String name = this.operation.getOperationId();

        if (StringUtils.isBlankOrNull(name)) {
            name = new StringBuilder().append(this.context.method.toString()).append(" ").append(this.context.resourcePath).toString(); //$NON-NLS-1$
        }

        return name;
    }

    /**
     * Adds a flag telling whether the query parameter is a name-value pair.
     */
    public static class SwaggerQueryParameter extends SwaggerParameter implements com.talnoro.http.rest.sync.model.QueryParameter {
        private final boolean nameValuePair;

        public SwaggerQueryParameter(String name, Type type, String defaultValue, boolean required, String description, boolean nameValuePair, EnvironmentProperty tag) {
            super(name, type, defaultValue, required, description, tag);

            this.nameValuePair = nameValuePair;
        }

        @Override
        public boolean isNameValuePair() {
            return this.nameValuePair;
        }
    }

    /**
     * Immutable holder of a parameter's name, type, text default, required flag, description and
     * optional environment tag. Here it carries API key parameters inside configuration requests.
     */
    public static class SwaggerParameter implements com.talnoro.http.rest.sync.model.Parameter {
        private final String name;
        private final Type type;
        private final String defaultValue;
        private final boolean required;
        private final String description;
        private final EnvironmentProperty tag;

        public SwaggerParameter(String name, Type type, String defaultValue, boolean required, String description, EnvironmentProperty tag) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
            this.required = required;
            this.description = description;
            this.tag = tag;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Type getType() {
            return this.type;
        }

        @Override
        public String getDefaultValue() {
            return this.defaultValue;
        }

        @Override
        public boolean isRequired() {
            return this.required;
        }

        @Override
        public EnvironmentProperty getTag() {
            return this.tag;
        }

        @Override
        public String getDescription() {
            return this.description;
        }
    }

    /**
     * Form parameter whose default is converted to text by its mapped type, with the collection
     * format kept as given.
     */
    public static class SwaggerFormParameter extends SwaggerParameter implements FormParameter {

        private final String collectionFormat;

        /**
         * Built directly from a Swagger form parameter, with no environment tag.
         */
        public SwaggerFormParameter(io.swagger.models.parameters.FormParameter source) {
            this(source.getName(), SwaggerTypeMapper.getTypeFor(source.getType(), source.getFormat()), source.getDefaultValue(), source.getRequired(), source.getDescription(), source.getCollectionFormat(), null);
        }

        public SwaggerFormParameter(String name, Type type, Object defaultValue, boolean required, String description, String collectionFormat, EnvironmentProperty tag) {
            super(name, type, type.toString(defaultValue), required, description, tag);

            this.collectionFormat = collectionFormat;
        }

        @Override
        public String getCollectionFormat() {
            return this.collectionFormat;
        }
    }

    /**
     * Selects a Swagger parameter by name for buildPath. A null parameter is compared as a null
     * name.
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

    /**
     * Describes where the operation sits: resource path, HTTP method, parent sync item and
     * path-level parameters. The parameter list may be null, and parseParameters treats null as
     * empty.
     */
    static class OperationContext {
        public final String resourcePath;
        public final HTTPMethod method;
        public final SyncSourceItem parent;
        public final List<Parameter> pathParameters;

        public OperationContext(String resourcePath, HTTPMethod method, SyncSourceItem parent, List<Parameter> pathParameters) {
            this.resourcePath = resourcePath;
            this.method = method;
            this.parent = parent;
            this.pathParameters = pathParameters;
        }
    }
}
