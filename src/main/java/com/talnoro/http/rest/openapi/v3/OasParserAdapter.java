/*
 * Builds a tree of resource, server and operation nodes from an OpenAPI 3 document at a URI, using
 * the swagger parser with references fully resolved. The constructor does all the work. It loads
 * the model and reports load or version problems to the error handler, then stops. Otherwise it
 * reads the title and description, turns component security schemes into a lookup map, and walks
 * paths and then webhooks. Each path becomes a chain of resource nodes for its literal segments,
 * with optional server nodes at root, path and operation level. Each method and request media type
 * gets an operation node carrying security, documentation, parameters, body and a chosen response.
 * The getters then expose that tree and the schema information.
 */
package com.talnoro.http.rest.openapi.v3;

import static com.talnoro.utils.StringUtils.isBlankOrNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.raml.RestApiModelRoot;
import com.talnoro.http.rest.sync.RestSyncSourceAdapter;
import com.talnoro.http.rest.sync.RestSyncSourceParser.ErrorHandler;
import com.talnoro.http.rest.sync.SchemaTransformationInfo;
import com.talnoro.http.rest.sync.SyncUtils;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.rest.sync.model.HttpConfiguration;
import com.talnoro.http.rest.sync.model.RestApiModelNode;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiResourceNode;
import com.talnoro.http.rest.sync.model.RestApiServerNode;
import com.talnoro.http.rest.sync.security.ApiKeySecurity;
import com.talnoro.http.rest.sync.security.ApiKeySecurity.Location;
import com.talnoro.http.rest.sync.security.BearerAuthenticationSecurityScheme;
import com.talnoro.http.rest.sync.security.DefaultSecurity;
import com.talnoro.http.rest.sync.security.HTTPAuthorizationSecurity;
import com.talnoro.http.rest.sync.security.HttpAuthorizationConfigurationRequest;
import com.talnoro.http.rest.sync.security.RestApiSecurityScheme;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.http.HTTPCredentials;
import com.google.common.collect.Lists;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.ExternalDocumentation;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.PathItem.HttpMethod;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.QueryParameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.core.models.AuthorizationValue;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Every getter reads state filled once by the constructor, so an instance reflects a single parse
 * of its location.
 */
public class OasParserAdapter implements RestSyncSourceAdapter {

    /**
     * Response keys tried by chooseResponse after a lone response; "200" is preferred over other
     * success codes and "default" is the last resort.
     */
    private static final String RESPONSE_KEY_DEFAULT = "default";
    private static final String RESPONSE_KEY_200 = "200";


    /**
     * Compared with exact, case-sensitive equals against Parameter.getIn() in mergeParams; no
     * constant covers cookie parameters, so those are never collected.
     */
    private static final String PATH_PARAM_LOCATION = "path";
    private static final String QUERY_PARAM_LOCATION = "query";
    private static final String HEADER_PARAM_LOCATION = "header";

    /**
     * Read from the raw JSON only when the parser returned no model, to give a more specific error
     * than the parser's messages.
     */
    private static final String VERSION_KEY = "openapi";
    private static final String SERVERS_KEY = "servers";
    private static final String PATHS_KEY = "paths";
    private static final String REQUEST_BODY_KEY = "requestBody";
    private static final String CONTENT_KEY = "content";
    private static final String WEBHOOKS_KEY = "webhooks";

    /**
     * Matched case-insensitively against the scheme of an HTTP security scheme, so "Bearer" and
     * "BASIC" are accepted too.
     */
    private static final String BEARER_SCHEME = "bearer";
    private static final String BASIC_SCHEME = "basic";

    /**
     * Fallback response media type when the request's own media type is not offered by the chosen
     * response.
     */
    private static final String JSON_MEDIA_TYPE = "application/json";

    /**
     * Passed on to the security schemes and the HTTP configuration factory built from this
     * document.
     */
    private final UnaryOperator<String> tagNameFunction;

    private String title;
    private String description;
    private final RestApiModelRoot root = new RestApiModelRoot();
    /**
     * Filled before parseModel runs, because adaptSecurityRequirement looks every requirement name
     * up here while operations are created.
     */
    private Map<String, RestApiSecurityScheme> apiSecuritySchemes;
    /**
     * Used for any operation whose own security list is null; stays null when the document
     * declares no top-level security.
     */
    private List<SecurityRequirement> globalSecurity;
    /**
     * First element of every resource and operation source path; parseModel switches it to the
     * webhooks key before walking webhooks, and it is not switched back.
     */
    private String sourceRootKey = PATHS_KEY;
    /**
     * Stays null if the constructor returns early, which is why both schema getters check it
     * first.
     */
    private SchemaTransformationInfo jsonSchemaInfo;
    private final ErrorHandler errorHandler;

    private final HttpConfigurationFactory httpConfigFactory;

    public OasParserAdapter(URI location, UnaryOperator<String> tagNameFunction, ErrorHandler errorHandler) {
        this.tagNameFunction = tagNameFunction;
        this.errorHandler = errorHandler;

        this.httpConfigFactory = new HttpConfigurationFactory(location, tagNameFunction, errorHandler);

        // The parse result can hold a null model together with messages explaining the failure.
        SwaggerParseResult parseResult = load(location);

        OpenAPI model = parseResult.getOpenAPI();

        // The raw document is read again as JSON, separately from the parser; if that read fails,
        // the constructor returns with title, description and schema info left null, even when the
        // parser produced a model.
        JSONContext rootContext;
        try {
            rootContext = JSONContext.newContext(location);
        } catch (IOException e) {
            errorHandler.addError(null, MessageFormat.format(GHMessages.OasParserAdapter_11, e.getMessage()), e);
            return;
        }

        // A missing, blank or non-OAS3 "openapi" field yields one error in place of the parser's
        // messages; only when the version looks valid are the parser's messages each reported.
        if (model == null) {
            String versionError = checkVersion(rootContext);
            if (versionError != null) {
                errorHandler.addError(null, versionError, null);
            } else {
                parseResult.getMessages().forEach(err -> {
                    errorHandler.addError(null, err, null);
                });
            }
            return;
        }

        // Taken from the info object, so a model without info fails here.
        this.title = model.getInfo().getTitle();
        this.description = model.getInfo().getDescription();

        apiSecuritySchemes = parseSecuritySchemes(model);
        globalSecurity = model.getSecurity();
        RestApiModelNode parent = root;

        // With top-level servers, a server node with source path ["servers"] sits under root and
        // all paths hang from it; with none, paths attach directly to root.
        RestApiModelNode rootServerNode = createServerNode(model.getServers(), null);
        if (rootServerNode != null) {
            root.addChild(rootServerNode);
            parent = rootServerNode;
        }

        parseModel(model, parent);
        // Built last, from the same location and raw JSON context that the version check uses.
        jsonSchemaInfo = new OasToJsonSchema(location, rootContext);
    }

    /**
     * Swaps the thread's context class loader for the parser's own loader while parsing and
     * restores it in finally, even if the read throws.
     */
    private SwaggerParseResult load(URI location) {

        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        SwaggerParseResult parseResult;
        try {
            OpenAPIV3Parser apiv3Parser = new OpenAPIV3Parser();
            Thread.currentThread().setContextClassLoader(apiv3Parser.getClass().getClassLoader());
            ParseOptions options = new ParseOptions();
            // Both resolve flags make the parser inline $ref targets, so schemas and parameters
            // read later are already expanded.
            options.setResolve(true);
            options.setResolveFully(true);
            // An empty list, so no authorization values are sent when the location is fetched.
            List<AuthorizationValue> auth = new ArrayList<>();
            parseResult = apiv3Parser.readLocation(location.toString(), auth, options);
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
        return parseResult;
    }

    /**
     * Returns an error message for a bad version field, or null when it matches the OAS3 pattern.
     */
    private String checkVersion(JSONContext rootContext) {
        JsonNode versionField = rootContext.getCurrentNode().path(VERSION_KEY);

        if (versionField.isMissingNode()) {
            return GHMessages.OasParserAdapter_13;
        }

        // Jackson's textValue is null for non-text nodes, so a numeric value such as openapi: 3.0
        // is reported as blank, not as an unsupported version.
        String version = versionField.textValue();

        if (isBlankOrNull(version)) {
            return GHMessages.OasParserAdapter_14;
        }

        if (!OasRecogniser.OAS3_VERSION_PATTERN.matcher(version).matches()) {
            return MessageFormat.format(GHMessages.OasParserAdapter_15, version);
        }

        return null;
    }

    @Override
    public RestApiResourceNode getRoot() {
        return root;
    }

    @Override
    public String getTitle() {
        return title;

    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getJsonSchemaRootId(String name) {
        if (jsonSchemaInfo == null) {
            return null;
        }

        // The lookup is delegated to the schema transformation built at the end of the
        // constructor.
        return jsonSchemaInfo.getSchemaRootIdFor(name);
    }

    /**
     * Whether any JSON schema was found while transforming the parsed definition.
     *
     * @see #getJsonSchemaRootId(String)
     */
    @Override
    public boolean requiresJsonSchemaSource() {
        if (jsonSchemaInfo == null) {
            return false;
        }

        return jsonSchemaInfo.foundSchema();
    }

    /**
     * Returns an empty map when there are no components or no security schemes, so later lookups
     * simply miss and fall back to the none scheme.
     */
    private Map<String, RestApiSecurityScheme> parseSecuritySchemes(final OpenAPI model) {
        Components components = model.getComponents();
        if (components == null) {
            return Collections.emptyMap();
        }

        Map<String, SecurityScheme> securityschemes = components.getSecuritySchemes();

        if (securityschemes == null) {
            return Collections.emptyMap();
        }

        Map<String, RestApiSecurityScheme> ret = new HashMap<>();
        for (Entry<String, SecurityScheme> entry : securityschemes.entrySet()) {
            String key = entry.getKey();
            SecurityScheme value = entry.getValue();
            switch (value.getType()) {
            // An apiKey scheme becomes one required string parameter named after the scheme's
            // name, placed as a cookie, header or query parameter by its location.
            case APIKEY:
                DefaultSecurity security;
                SecurityScheme.In in = value.getIn();
                String name = value.getName();
                switch (in) {
                case COOKIE:
                    security = new ApiKeySecurity(key, tagNameFunction, Location.COOKIE);
                    security.addCookie(new OasParameter(name, NativeTypes.STRING.getInstance(), null, value.getDescription(), true));
                    break;
                case HEADER:
                    security = new ApiKeySecurity(key, tagNameFunction, Location.HEADER);
                    security.addHeader(new OasParameter(name, NativeTypes.STRING.getInstance(), null, value.getDescription(), true));
                    break;
                case QUERY:
                    security = new ApiKeySecurity(key, tagNameFunction, ApiKeySecurity.Location.QUERY);
                    security.addQueryParameter(new OasQueryParameter(name, NativeTypes.STRING.getInstance(), null, value.getDescription(), true));
                    break;
                // continue skips the put below, so the scheme is left out of the map and any
                // requirement naming it resolves to the none scheme.
                default:
                    errorHandler.addWarning("/components/securitySchemes/" + key, MessageFormat.format("''{0}'' is not a supported apiKey location. Supported values are ''header'', ''cookie'' and ''query''.", in.name()));
                    continue;

                }
                ret.put(key, security);
                break;
            case HTTP:
                // Here we have more specific types...
                String scheme = value.getScheme();
                // The basic scheme gets a supplier of its configuration request, not a request
                // built here.
                if (BASIC_SCHEME.equalsIgnoreCase(scheme)) {
                    ret.put(key, new HTTPAuthorizationSecurity(key, HTTPCredentials.BASIC, () -> new HttpAuthorizationConfigurationRequest(key, "Basic Authentication")));
                } else if (BEARER_SCHEME.equalsIgnoreCase(scheme)) {
                    ret.put(key, new BearerAuthenticationSecurityScheme(key, tagNameFunction));
                } else {
                    errorHandler.addWarning("/components/securitySchemes/" + key, MessageFormat.format(GHMessages.OasParserAdapter_16, scheme));
                }
                break;
            // Any other scheme type, such as oauth2 or openIdConnect, is only warned about and
            // left out of the map.
            default:
                errorHandler.addWarning("/components/securitySchemes/" + key, MessageFormat.format(GHMessages.OasParserAdapter_17, value.getType()));
            }
        }
        return ret;
    }

    /**
     * Paths and webhooks are handled the same way; only the source root key differs.
     */
    private void parseModel(final OpenAPI model, final RestApiModelNode root) {
        if (model.getPaths() != null) {
            for (Entry<String, PathItem> entry : model.getPaths().entrySet()) {
                String path = entry.getKey();
                PathItem pathItem = entry.getValue();
                RestApiModelNode parent = buildResourcesForPath(path, pathItem, root);

                // Path-level servers place a server node between the path's last resource and its
                // operations, with source path [path, "servers"].
                List<Server> pathServers = pathItem.getServers();
                if (pathServers != null && !pathServers.isEmpty()) {
                    RestApiServerNode serversNode = createServerNode(pathServers, Lists.newArrayList(path));
                    if (serversNode != null) {
                        parent.addChild(serversNode);
                        serversNode.setUrlSchemaName(path);
                        parent = serversNode;
                    }
                }

                parseOperations(path, pathItem, parent);
            }
        }

        if (model.getWebhooks() != null) {
            // Set before the webhook loop so that nodes built for webhooks record "webhooks" as
            // their source root instead of "paths".
            sourceRootKey = WEBHOOKS_KEY;
            for (Entry<String, PathItem> entry : model.getWebhooks().entrySet()) {
                String path = entry.getKey();
                PathItem pathItem = entry.getValue();
                RestApiModelNode parent = buildResourcesForPath(path, pathItem, root);

                List<Server> pathServers = pathItem.getServers();
                if (pathServers != null && !pathServers.isEmpty()) {
                    RestApiServerNode serversNode = createServerNode(pathServers, Lists.newArrayList(path));
                    if (serversNode != null) {
                        parent.addChild(serversNode);
                        serversNode.setUrlSchemaName(path);
                        parent = serversNode;
                    }
                }

                parseOperations(path, pathItem, parent);
            }
        }
    }

    /**
     * Convert the path into resources under the root. This creates folders for each path segment.
     */
    private RestApiModelNode buildResourcesForPath(final String path, final PathItem pathItem, final RestApiModelNode parent) {
        // Each literal segment adds its text to a running key; for "/pets/{id}/owners" the
        // segments "", "pets", "{id}" and "owners" give the keys "/pets" and "/pets/owners",
        // because blank and fully braced segments are skipped.
        RestApiModelNode parentNode = parent;
        StringBuilder pathBuilder = new StringBuilder("/");
        for (String pathSegment : path.split("/")) {
            if (!isBlankOrNull(pathSegment) && !pathSegment.matches("^\\{.*\\}$")) {
                pathBuilder.append(pathSegment);
                String key = pathBuilder.toString();
                // An existing child with the same key is reused, so "/pets" and "/pets/{id}" end
                // at one node and shared prefixes form one branch.
                RestApiModelNode existing = parentNode.getChildByKey(key);
                if (existing != null) {
                    parentNode = existing;
                } else {
                    RestApiResourceNode resource = new RestApiResourceNode(pathSegment, key, Arrays.asList(sourceRootKey, path));
                    parentNode.addChild(resource);
                    parentNode = resource;
                }
                pathBuilder.append("/");
            }
        }

        // Documentation goes on the last node reached, which for "/" is the parent passed in, and
        // is set again by each path ending at a shared node.
        setDocumentation(parentNode, pathItem.getSummary(), pathItem.getDescription(), null);

        return parentNode;
    }

    private void parseOperations(final String path, final PathItem pathItem, final RestApiModelNode parent) {

        // Each method defined on the path item is handled separately, so GET and POST on one path
        // give separate operation nodes.
        for (Entry<HttpMethod, Operation> operationEntry : pathItem.readOperationsMap().entrySet()) {
            RestApiModelNode operationParent = parent;

            Operation apiOperation = operationEntry.getValue();

            HttpMethod method = operationEntry.getKey();
            List<Server> servers = apiOperation.getServers();
            // Operation-level servers add a server node under the current parent, with source path
            // [path, METHOD, "servers"] and a URL schema name such as "GET /pets", and this
            // operation's nodes go under it.
            if (servers != null && !servers.isEmpty()) {
                RestApiServerNode serversNode = createServerNode(apiOperation.getServers(), Lists.newArrayList(path, method.name()));
                if (serversNode != null) {
                    serversNode.setUrlSchemaName(method.name() + " " + path);
                    parent.addChild(serversNode);
                    operationParent = serversNode;
                }
            }

            parseRequestBody(path, pathItem, operationParent, apiOperation, method);
        }
    }

    private void parseRequestBody(final String path, final PathItem pathItem, final RestApiModelNode operationParent, final Operation apiOperation,
            final HttpMethod method) {
        RequestBody body = apiOperation.getRequestBody();

        // Without a body, one operation node is made with no media type; with a body, one node per
        // content media type, so a POST accepting JSON and form data gives two nodes.
        if (body == null) {
            operationParent.addChild(createRestOperation(path, pathItem, method, apiOperation, null, null));
        } else {
            Content content = body.getContent();
            if (content != null) {
                for (Entry<String, MediaType> mediaTypeData : content.entrySet()) {
                    operationParent.addChild(createRestOperation(path, pathItem, method, apiOperation, mediaTypeData.getKey(), mediaTypeData.getValue()));
                }
            }
        }
    }

    private RestApiServerNode createServerNode(List<Server> servers, List<String> sourcePath) {
        // Returns null for a null or empty list, and callers then keep their current parent.
        if (servers == null || servers.isEmpty()) {
            return null;
        }

        // The caller's list is copied before "servers" is appended, so the lists passed in stay
        // unchanged.
        if (sourcePath != null) {
            sourcePath = Lists.newArrayList(sourcePath);
        } else {
            sourcePath = new ArrayList<>();
        }

        sourcePath.add(SERVERS_KEY);
        RestApiServerNode serverNode = new RestApiServerNode(sourcePath);

        for (int i = 0; i < servers.size(); i++) {
            String sourceSegment = "url";
            // The index is added only when there is more than one server: two servers give
            // "url[0]" and "url[1]", a single one gives "url".
            if (servers.size() > 1) {
                sourceSegment += "[" + i + "]";
            }

            List<String> urlSourcePath = new ArrayList<>(sourcePath);
            urlSourcePath.add(sourceSegment);
            Server server = servers.get(i);
            HttpConfiguration httpConfig = httpConfigFactory.createHttpConfigurationForServer(urlSourcePath, server.getUrl(), new OasVariableInfo(server), server.getDescription());
            // The factory may return null for a server; that server is skipped, and the node is
            // still returned even if none remain.
            if (httpConfig != null) {
                serverNode.addConfiguration(httpConfig);
            }

        }

        return serverNode;
    }

    private RestApiOperationNode createRestOperation(final String path, final PathItem pathItem, final HttpMethod method, final Operation apiOperation, final String mediaType, final MediaType content) {

        // For a JSON body on POST /pets this gives ["paths", "/pets", "POST", "requestBody",
        // "content", "application/json"].
        List<String> sourcePath = Lists.newArrayList(sourceRootKey, path, method.name());
        if (mediaType != null) {
            sourcePath.add(REQUEST_BODY_KEY);
            sourcePath.add(CONTENT_KEY);
            sourcePath.add(mediaType);
        }

        RestApiOperationNode syncOperation = new RestApiOperationNode(method.name(), path, sourcePath);

        final String name = apiOperation.getOperationId();
        syncOperation.setName(name);

        // An operation's own list, even an empty one, replaces the global list; only a null list
        // falls back, and an empty list adds no schemes.
        List<SecurityRequirement> security = apiOperation.getSecurity() != null ? apiOperation.getSecurity() : globalSecurity;
        if (security != null) {
            security.forEach(sr -> syncOperation.addSecuritySchemes(adaptSecurityRequirement(sr)));
        }

        final String summary = apiOperation.getSummary();
        final String description = apiOperation.getDescription();

        setDocumentation(syncOperation, summary, description, apiOperation.getExternalDocs());

        // The returned request media type, null without a body, is used later to prefer a matching
        // response media type.
        String requestMediaType = setBody(syncOperation, mediaType, content);

        // Headers, then query, then path parameters, each merged from path-level and
        // operation-level definitions.
        addHeaderParameters(syncOperation, pathItem, apiOperation);
        addQueryParameters(syncOperation, pathItem, apiOperation);
        addPathParameters(syncOperation, pathItem, apiOperation);

        setResponse(syncOperation, apiOperation, requestMediaType);

        return syncOperation;
    }

    /**
     * Each requirement object is one alternative, given here as the list of schemes it names.
     */
    private List<RestApiSecurityScheme> adaptSecurityRequirement(SecurityRequirement securityRequirement) {
        List<RestApiSecurityScheme> ret = new ArrayList<>();
        // An empty requirement {} means no authentication, and is given as the none scheme alone.
        if (securityRequirement.isEmpty()) {
            return Collections.singletonList(RestApiSecurityScheme.NoneSecurityScheme.INSTANCE);
        }
        for (Entry<String, List<String>> entry : securityRequirement.entrySet()) {
            // Scopes in the entry value are not used; a name that is missing from the parsed
            // schemes, whether undefined or unsupported, becomes the none scheme.
            RestApiSecurityScheme scheme = apiSecuritySchemes.get(entry.getKey());
            if (scheme == null) {
                ret.add(RestApiSecurityScheme.NoneSecurityScheme.INSTANCE);
            } else {
                ret.add(scheme);
            }
        }
        return ret;
    }

    private void setDocumentation(RestApiModelNode node, String summary, String description, ExternalDocumentation externalDocs) {
        node.setDocumentation(combineSummaryAndDescription(summary, description));

        // A malformed external documentation URL only adds a warning at the node's source path and
        // leaves the documentation text in place.
        if (externalDocs != null) {
            try {
                node.setDocumentationUri(new URI(externalDocs.getUrl()));
            } catch (URISyntaxException e) {
                // Don't let this stop us
                errorHandler.addWarning(SyncUtils.toPath(node.getSourcePath()), GHMessages.OasParserAdapter_5, e);
            }
        }
    }

    /**
     * With summary "List pets" and description "Returns all." the result is "List pets\n\nReturns
     * all."; a blank part is dropped, and null is returned when both are blank.
     */
    private String combineSummaryAndDescription(String summary, String description) {
        if (!isBlankOrNull(summary) && !isBlankOrNull(description)) {
            StringBuilder documentation = new StringBuilder(summary);
            documentation.append("\n\n");
            documentation.append(description);
            return documentation.toString();
        }

        if (!isBlankOrNull(summary)) {
            return summary;
        }

        if (!isBlankOrNull(description)) {
            return description;
        }

        return null;
    }

    private String setBody(final RestApiOperationNode syncOperation, final String mediaType, final MediaType content) {
        // Without content nothing is set on the node and null is returned, so the response choice
        // has no request type to match.
        if (content == null) {
            return null;
        }

        syncOperation.setRequestContentType(mediaType);

        // Only URL-encoded form bodies are read into form data; the media type check ignores case.
        if ("application/x-www-form-urlencoded".equalsIgnoreCase(mediaType)) {
            syncOperation.addFormData(readFormData(content));
        }

        return mediaType;
    }

    private FormData readFormData(MediaType content) {
        Schema schema = content.getSchema();
        if (schema == null) {
            // Null when the media type has no schema, and that null is passed on to addFormData.
            return null;
        }

        Map<String, Schema> properties = schema.getProperties();
        FormData formData = new FormData();

        if (properties != null) {
            for (Entry<String, Schema> property : properties.entrySet()) {
                boolean isRequired = (schema.getRequired() != null && schema.getRequired().contains(property.getKey()));
                // Every property is given the string type whatever its schema type, and is
                // required only when listed in the schema's required list.
                formData.addParameter(new OasFormParameter(property.getKey(), NativeTypes.STRING.getInstance(), null, property.getValue().getDescription(), isRequired));
            }
        }

        Object additionalProperties = schema.getAdditionalProperties();
        // Absent additionalProperties gives false, a Boolean gives its own value, and any other
        // value, such as a schema object, gives true.
        formData.setAllowAdditional((additionalProperties != null) && ((additionalProperties instanceof Boolean == false) || ((Boolean) additionalProperties)));

        return formData;
    }

    private void addHeaderParameters(final RestApiOperationNode syncOperation, final PathItem pathItem, final Operation apiOperation) {
        for (Parameter param : getParams(pathItem.getParameters(), apiOperation.getParameters(), HEADER_PARAM_LOCATION)) {
            syncOperation.addHeader(new OasParameterAdapter(param));
        }
    }

    private void addQueryParameters(final RestApiOperationNode syncOperation, final PathItem pathItem, final Operation apiOperation) {
        for (Parameter param : getParams(pathItem.getParameters(), apiOperation.getParameters(), QUERY_PARAM_LOCATION)) {
            // Each parameter whose location is query is cast to QueryParameter for its adapter.
            syncOperation.addQueryParameter(new OasQueryParameterAdapter((QueryParameter) param));
        }
    }

    private void addPathParameters(final RestApiOperationNode syncOperation, final PathItem pathItem, final Operation apiOperation) {
        for (Parameter param : getParams(pathItem.getParameters(), apiOperation.getParameters(), PATH_PARAM_LOCATION)) {
            syncOperation.addPathParameter(new OasParameterAdapter(param));
        }
    }

    private List<Parameter> getParams(List<Parameter> pathParams, List<Parameter> operationParams, String in) {
        // A LinkedHashMap keeps first-insertion order, and replacing a key keeps its place:
        // path-level "limit" with operation-level "limit" and "offset" gives the operation's
        // "limit" followed by "offset".
        Map<String, Parameter> ret = new LinkedHashMap<>();

        mergeParams(pathParams, in, ret);
        mergeParams(operationParams, in, ret);

        return new ArrayList<>(ret.values());
    }

    private void mergeParams(List<Parameter> paramList, String in, Map<String, Parameter> ret) {
        if (paramList == null) {
            return;
        }
        for (Parameter parameter : paramList) {
            if (in.equals(parameter.getIn())) {
                // The last parameter with a given name wins. Path-level parameters are merged
                // before operation-level ones, so an operation replaces a path-level
                // parameter of the same name and location.
                ret.put(parameter.getName(), parameter);
            }
        }
    }

    private void setResponse(final RestApiOperationNode syncOperation, final Operation apiOperation, final String requestMediaType) {
        // Nothing is set unless both a response code and a response media type are found; a code
        // alone is not recorded.
        String responseCode = chooseResponse(apiOperation);

        if (responseCode == null) {
            return;
        }

        ApiResponse response = apiOperation.getResponses().get(responseCode);
        PairValue<String, MediaType> responseContent = chooseResponseMediaType(response, requestMediaType);

        if (responseContent == null) {
            return;
        }

        String mediaType = responseContent.getFirst();

        syncOperation.setResponseCode(responseCode);
        syncOperation.setResponseContentType(mediaType);
    }

    /**
     * Codes are tried in order: a lone response, "200", the first other 2xx in key order, "2XX",
     * then "default"; for {"404", "201", "default"} this gives "201", and for {"404", "500"} null.
     */
    private String chooseResponse(final Operation operation) {
        ApiResponses responses = operation.getResponses();

        if (responses == null) {
            return null;
        }

        // A lone response is returned as is, whatever its code.
        if (responses.size() == 1) {
            return responses.keySet().iterator().next();
        }

        if (responses.containsKey(RESPONSE_KEY_200)) {
            return RESPONSE_KEY_200;
        }

        for (String code : responses.keySet()) {
            // Matched against the whole code, so only three-digit codes starting with 2 count
            // here.
            if (code.matches("2[0-9][0-9]")) {
                return code;
            }
        }

        for (String code : responses.keySet()) {
            // The range key is compared case-sensitively, so only the exact form "2XX" is taken.
            if (code.equals("2XX")) {
                return "2XX";
            }
        }

        if (responses.containsKey(RESPONSE_KEY_DEFAULT)) {
            return RESPONSE_KEY_DEFAULT;
        }

        return null;
    }

    /**
     * Returns null when the response has no content, or content with no media types.
     */
    private PairValue<String, MediaType> chooseResponseMediaType(final ApiResponse response, final String requestMediaType) {
        Content content = response.getContent();

        if (content == null) {
            return null;
        }

        //
        // We try to match the request's media type
        //
        if (content.containsKey(requestMediaType)) {
            return PairValue.of(requestMediaType, content.get(requestMediaType));
        }

        //
        // Otherwise prefer JSON, else we just take the first one
        //
        Set<String> mediaTypes = content.keySet();
        if (mediaTypes.isEmpty()) {
            return null;
        }

        // For request type "application/xml" and response types text/plain and application/json,
        // JSON is picked; without JSON, the first key in iteration order is taken.
        if (mediaTypes.contains(JSON_MEDIA_TYPE)) {
            return PairValue.of(JSON_MEDIA_TYPE, content.get(JSON_MEDIA_TYPE));
        }

        String mediaTypeName = mediaTypes.iterator().next();
        return PairValue.of(mediaTypeName, content.get(mediaTypeName));
    }
}
