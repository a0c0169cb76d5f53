/*
 * Builds a REST API model tree from a RAML 1.0 document. The constructor runs the steps in a fixed
 * order. It parses and validates the document, then reads the global base URI, protocols, title,
 * security and media types. Next it adds a root server node per protocol, then walks resources
 * recursively into resource, server and operation nodes. Last, it walks the API for JSON schema
 * information. Problems are sent to the error handler, and each failure ends construction early.
 * If the document does not load or the base URI is invalid, the root has no children. If only the
 * JSON context fails, jsonSchemaInfo stays null and the schema lookups report nothing.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.RestSyncSourceAdapter;
import com.talnoro.http.rest.sync.RestSyncSourceParser;
import com.talnoro.http.rest.sync.SyncUtils;
import com.talnoro.http.rest.sync.TemplatedUriParser;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.rest.sync.model.HttpConfiguration;
import com.talnoro.http.rest.sync.model.Protocol;
import com.talnoro.http.rest.sync.model.RestApiModelNode;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiResourceNode;
import com.talnoro.http.rest.sync.model.RestApiServerNode;
import com.talnoro.http.rest.sync.security.DefaultSecurity;
import com.talnoro.http.rest.sync.security.HTTPAuthorizationSecurity;
import com.talnoro.http.rest.sync.security.HttpAuthorizationConfigurationRequest;
import com.talnoro.http.rest.sync.security.RestApiSecurityScheme;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPCredentials;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.model.common.ValidationResult;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.bodies.MimeType;
import org.raml.v2.api.model.v10.bodies.Response;
import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ExternalTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.UnionTypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;
import org.raml.v2.api.model.v10.security.SecurityScheme;
import org.raml.v2.api.model.v10.security.SecuritySchemePart;
import org.raml.v2.api.model.v10.security.SecuritySchemeRef;

public class RamlParserAdapter implements RestSyncSourceAdapter {

    /**
     * Error path used when the base URI cannot be parsed as a URI.
     */
    private static final String BASE_URI_PATH = "/baseUri";
    /**
     * Prefix of the warning path for an unsupported security scheme; the scheme name is appended
     * to it.
     */
    private static final String SECURITY_SCHEMES_PATH = "/securitySchemes/";
    private static final String PATH_SEPARATOR = "/";

    /**
     * The three scheme type names below are matched against the lowercased RAML type in
     * readSecuritySchemes.
     */
    private static final String PASS_THROUGH_NAME = "pass through";
    private static final String DIGEST_AUTH_NAME = "digest authentication";
    private static final String BASIC_AUTH_SCHEME = "basic authentication";
    /**
     * Source-path segment that server nodes use for their protocol configurations.
     */
    private static final String PROTOCOLS_NODE = "protocols";
    /**
     * Lowercased types starting with this prefix are treated as custom schemes and mapped like
     * "pass through".
     */
    private static final String CUSTOM_SECURITY_SCHEME_PREFIX = "x-";

    private String title;
    private String description;
    private final RestApiModelRoot root = new RestApiModelRoot();
    /**
     * Global protocol list, filled by readGlobalProperties. It is the fallback for method server
     * nodes and the reference set in requiresServerNode.
     */
    private final List<String> protocols = new ArrayList<>();
    /**
     * Global security requirements, used by methods that declare none. Each inner list is one
     * requirement, and the outer list holds the alternatives.
     */
    private final List<List<RestApiSecurityScheme>> securitySchemes = new ArrayList<>();
    /**
     * API-level media types; a method without a body gets one operation per entry.
     */
    private final List<MimeType> contentTypes = new ArrayList<>();
    /**
     * Set in readGlobalProperties. createServerNodeForProtocols reads host, port and base path
     * from it, so it must be set before any server node is built.
     */
    private TemplatedUriParser templateUri;
    /**
     * Stays null until the constructor has walked the API, so both schema lookups guard against
     * null.
     */
    private RamlToJsonVisitor jsonSchemaInfo;
    private final UnaryOperator<String> tagNameFunction;
    private final RestSyncSourceParser.ErrorHandler errorHandler;

    public RamlParserAdapter(URI locationUri, UnaryOperator<String> tagNameFunction, RestSyncSourceParser.ErrorHandler errorHandler) {
        this.tagNameFunction = tagNameFunction;
        this.errorHandler = errorHandler;
        Api api = getApi(locationUri);
        // A null API means parsing or validation failed and errors were already reported, so the
        // model is left empty.
        if (api != null) {
            if (   !readGlobalProperties(api, locationUri)) {
                return;
            }

            // Server nodes read templateUri and protocols, which exist only once
            // readGlobalProperties has succeeded.
            RestApiServerNode rootServerNode = createServerNodeForProtocols(root, protocols, buildSourcePath(null, PROTOCOLS_NODE));

            // Resources hang under the root server node, so every operation inherits its
            // configurations unless a method gets its own server node.
            readResources(api.resources(), rootServerNode);

            JSONContext rootContext;
            try {
                // Resource nodes are already in the tree here; if this fails, only the JSON schema
                // information is missing.
                rootContext = JSONContext.newContext(locationUri);
            } catch (IOException e) {
                errorHandler.addError(null, MessageFormat.format(GHMessages.RamlParserAdapter_parseError, e.getMessage()), e);
                return;
            }
            jsonSchemaInfo = new RamlToJsonVisitor(locationUri, rootContext);
            RamlWalker.walk(api, jsonSchemaInfo);
        }
    }

    @Override
    public RestApiModelRoot getRoot() {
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

    /**
     * Parses the document and reports every validation result with its path. A document with
     * errors, an unreadable document, or one without a RAML 1.0 model all return null.
     */
    private Api getApi(URI locationUri) {
        RamlModelResult result;
        try {
            result = readRamlDocument(locationUri);
            if (result.hasErrors()) {
                for(ValidationResult validationResult : result.getValidationResults()) {
                    errorHandler.addError(validationResult.getPath(),validationResult.getMessage(),null);
                }
                return null;
            }
        } catch (IOException e) {
            errorHandler.addError(null, e.getMessage(), e);
            return null;
        }

        Api api = result.getApiV10();
        if (api == null) {
            errorHandler.addError(null, GHMessages.RamlVersionUnsupported, null);
            return null;
        }

        return api;
    }

    /**
     * Parses the RAML as UTF-8. The location string is passed so that references are resolved
     * relative to the document. The thread's context class loader is switched to the builder's own
     * loader during parsing and restored in finally, even when parsing throws.
     */
    protected static RamlModelResult readRamlDocument(URI location) throws IOException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try(Reader raml = new BufferedReader(new InputStreamReader(location.toURL().openStream(), StandardCharsets.UTF_8))) {
            RamlModelBuilder modelBuilder = new RamlModelBuilder();
            Thread.currentThread().setContextClassLoader(modelBuilder.getClass().getClassLoader());
            return modelBuilder.buildApi(raml, location.toASCIIString());
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
    }

    private boolean readGlobalProperties(Api api, URI documentUri) {

        try {
            templateUri = new RamlTemplatedUri(api, tagNameFunction);

            if (StringUtils.isBlankOrNull(templateUri.getScheme()) &&
                    !StringUtils.isBlankOrNull(documentUri.getScheme()) &&
                    documentUri.getScheme().toLowerCase().startsWith("http")) {

                if (StringUtils.isBlankOrNull(templateUri.getHost()) &&
                        StringUtils.isBlankOrNull(templateUri.getPort())) {
                    templateUri.setHost(documentUri.getHost());
                    if (documentUri.getPort() != -1) {
                        templateUri.setPort(Integer.toString(documentUri.getPort()));
                    }
                }

                templateUri.setScheme(documentUri.getScheme());

            } else if (TemplatedUriParser.URI_TEMPLATE_VAR_PATTERN.matcher(templateUri.getScheme()).matches()) {
                templateUri.setScheme("http");
            }
        } catch (URISyntaxException e) {
            errorHandler.addError(BASE_URI_PATH, MessageFormat.format(GHMessages.RamlServerConfig_InvalidUriMessage, e.getMessage()), e);
            return false;
        }

        // Explicit RAML protocols win; otherwise the resolved scheme is used, and "http" only when
        // that is blank.
        if (api.protocols() != null && !api.protocols().isEmpty()) {
            protocols.addAll(api.protocols());
        } else {
            if (StringUtils.isBlankOrNull(templateUri.getScheme())) {
                protocols.add("http");
            } else {
                protocols.add(templateUri.getScheme());
            }
        }

        title = RamlUtils.getString(api.title());
        description = RamlUtils.getString(api.description());

        // An API without securedBy gets a single "none" requirement from readSecuritySchemes.
        securitySchemes.addAll(readSecuritySchemes(api.securedBy()));

        if (api.mediaType() != null) {
            contentTypes.addAll(api.mediaType());
        }
        return true;
    }

    /**
     * The server node is attached to parent even if none of its protocols is supported, and then
     * it has no configurations. A null or empty list falls back to the global protocols. Example:
     * [HTTP, HTTPS] gives two configurations with the same host, port, base path and tags. Each
     * has its own source path ending in that protocol.
     */
    private RestApiServerNode createServerNodeForProtocols(RestApiModelNode parent, List<String> protocols, List<String> sourcePath) {
        RestApiServerNode serverNode = new RestApiServerNode(sourcePath);
        parent.addChild(serverNode);

        if (protocols == null || protocols.isEmpty()) {
            protocols = this.protocols;
        }

        for (String protocolStr : protocols) {
            List<String> sp = null;
            if (sourcePath != null) {
                // A copy per protocol keeps each configuration's source path separate from the
                // shared base path.
                sp = new ArrayList<>(sourcePath);
                sp.add(protocolStr);
            }
            Protocol protocol = Protocol.forString(protocolStr);
            if (protocol == null) {
                // Unknown protocols are warned about and skipped instead of failing the node.
                errorHandler.addWarning(SyncUtils.toPath(sp), MessageFormat.format(GHMessages.RamlParserAdapter_unsupportedProtocolMessage, protocolStr));
                continue;
            }
            HttpConfiguration configuration = new HttpConfiguration(protocol, templateUri.getHost(), templateUri.getPort(), templateUri.getBasePath(), sp);
            configuration.setTags(templateUri.getEnvironmentProperties());
            serverNode.addConfiguration(configuration);
        }

        return serverNode;
    }

    /**
     * Depth first: a resource's methods are turned into operations before its child resources are
     * read. A method with its own securedBy replaces the global requirements entirely rather than
     * adding to them.
     */
    private void readResources(List<Resource> resources, RestApiModelNode parent) {
        for (Resource ramlResource : resources) {
            RestApiModelNode resource = createResource(ramlResource, parent);

            for (Method method : ramlResource.methods()) {
                List<List<RestApiSecurityScheme>> schemes;
                if (method.securedBy().isEmpty()) {
                    // Use the global security schemes defined for the API if none
                    // are defined for the method.
                    schemes = securitySchemes;
                } else {
                    schemes = readSecuritySchemes(method.securedBy());
                }

                RestApiModelNode methodParent = resource;
                // Only methods whose protocols differ from the global ones get an extra server
                // node between the resource and its operations. Its source path is the resource
                // path, the uppercased method and "protocols".
                if (requiresServerNode(method.protocols())) {
                    methodParent = createServerNodeForProtocols(resource, method.protocols(), buildSourcePath(resource, method.method().toUpperCase(), PROTOCOLS_NODE));
                }

                createOperationsForMethod(method, schemes, methodParent);
            }

            // recurse into the child resources
            readResources(ramlResource.resources(), resource);
        }
    }

    /**
     * Compares case-insensitively as sets, so order and duplicates do not matter. Example: global
     * [HTTP] against method [http] gives false, while method [HTTPS] gives true. A null or empty
     * method list is always false.
     */
    private boolean requiresServerNode(List<String> protocols) {
        if (protocols != null && !protocols.isEmpty()) {
            if (!Sets.symmetricDifference(toLowerCase(protocols), toLowerCase(this.protocols)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private Set<String> toLowerCase(List<String> protocols) {
        return protocols.stream().map(String::toLowerCase).collect(Collectors.toSet());
    }

    /**
     * Creates the node for one RAML resource; its source path is the parent's path plus the
     * relative URI.
     */
    private RestApiModelNode createResource(Resource ramlResource, RestApiModelNode parent) {
        String name = RamlUtils.getString(ramlResource.displayName());
        // A root resource "/" gets no node of its own
        if (PATH_SEPARATOR.equals(ramlResource.relativeUri().value()) && PATH_SEPARATOR.equals(name)) {
            return parent;
        }

        // A display name that defaults to the path loses its leading slash, so "/users" becomes
        // "users".
        if (name.startsWith(PATH_SEPARATOR)) {
            name = name.substring(1);
        }

        RestApiResourceNode resource = new RestApiResourceNode(name, ramlResource.resourcePath(), buildSourcePath(parent, ramlResource.relativeUri().value()));

        // Only a null parent skips the attach; the node is still returned for its methods and
        // children.
        if (parent != null) {
            parent.addChild(resource);
        }

        resource.setDocumentation(RamlUtils.getString(ramlResource.description()));
        return resource;
    }

    /**
     * A method without a body gets one operation per API media type, or a single operation with no
     * content type. Otherwise there is one operation per body declaration, keyed by its media type
     * name.
     */
    private void createOperationsForMethod(Method method, List<List<RestApiSecurityScheme>> schemes, RestApiModelNode parent) {
        if (method.body().isEmpty()) {
            if (!contentTypes.isEmpty()) {
                // If the API has media type definitions
                // then we will manufacture an operation
                // for each one.
                for (MimeType mimeType : contentTypes) {
                    // These operations have no body declaration, so readFormData later gets null
                    // and returns null.
                    createOperation(method, schemes, parent, null, mimeType.value());
                }
            } else {
                // Just create one for no content
                createOperation(method, schemes, parent, null, null);
            }
        }
        for (TypeDeclaration bodyDeclaration : method.body()) {
            createOperation(method, schemes, parent, bodyDeclaration, bodyDeclaration.name());
        }
    }

    private RestApiOperationNode createOperation(Method method, List<List<RestApiSecurityScheme>> schemes, RestApiModelNode parent, TypeDeclaration body, String requestContentType) {
        // The source path is the parent's path, the method and the request content type, with a
        // null content type left out. This keeps sibling operations for different media types
        // apart.
        RestApiOperationNode op = new RestApiOperationNode(method.method(), method.resource().resourcePath(), buildSourcePath(parent, method.method(), requestContentType));
        parent.addChild(op);

        op.setName(getName(method));
        op.setRequestContentType(requestContentType);

        // The response content type and code are set only when a 2xx response with at least one
        // body type exists.
        Response response = pickResponse(method);
        if (response != null) {
            TypeDeclaration responseType = pickResponseContentType(response, requestContentType);
            if (responseType != null) {
                op.setResponseContentType(responseType.name());
                op.setResponseCode(response.code().value());
            }
        }

        for (List<RestApiSecurityScheme> requirement : schemes) {
            op.addSecuritySchemes(requirement);
        }

        for (TypeDeclaration header : method.headers()) {
            op.addHeader(new RamlParameter(header));
        }

        // A RAML queryString replaces the individual queryParameters; the two are never combined.
        if (method.queryString() == null) {
            for (TypeDeclaration queryParam : method.queryParameters()) {
                op.addQueryParameter(new RamlQueryParameter(queryParam, true));
            }
        } else {
            parseQueryString(op, method.queryString());
        }

        // URI parameters come from the resource and all its ancestors, not just the method's own
        // resource.
        for (TypeDeclaration uriParam : getUriParameters(method)) {
            op.addPathParameter(new RamlParameter(uriParam));
        }

        if (method.description() != null) {
            op.setDocumentation(method.description().value());
        }

        // Form data is read only for URL-encoded bodies; a body that is not an object type yields
        // null.
        if ("application/x-www-form-urlencoded".equalsIgnoreCase(requestContentType)) {
            op.addFormData(readFormData(body));
        }
        return op;
    }

    /**
     * A display name equal to the HTTP method ignoring case (for example "get" for GET) gives an
     * empty name instead of repeating the method.
     */
    private String getName(Method method) {
        if (method.method().equalsIgnoreCase(method.displayName().value())) {
            return "";
        }
        return method.displayName().value();
    }

    /**
     * Walks from the method's resource up to the root. For each name, compared ignoring case, the
     * nearest declaration wins. Example: a child declaring "id" and a parent declaring "ID" keeps
     * only the child's. The insertion-ordered map returns the innermost parameters first.
     */
    private Collection<TypeDeclaration> getUriParameters(Method method) {

        Map<String, TypeDeclaration> params = new LinkedHashMap<>();
        Resource resource = method.resource();
        while (resource != null) {
            for (TypeDeclaration param : resource.uriParameters()) {
                if(!params.containsKey(param.name().toLowerCase())) {
                    params.put(param.name().toLowerCase(), param);
                }
            }

            resource = resource.parentResource();
        }

        return params.values();
    }

    /**
     * An object type gives one parameter per property, and a union is split by
     * parseUnionTypeForParameters. Any other type makes the whole query string a single parameter.
     */
    private void parseQueryString(RestApiOperationNode op, TypeDeclaration type) {
        if (type instanceof ObjectTypeDeclaration) {
            for (TypeDeclaration queryParam : ((ObjectTypeDeclaration) type).properties()) {
                op.addQueryParameter(new RamlQueryParameter(queryParam, true));
            }
        } else if (type instanceof UnionTypeDeclaration) {
            // RAML spec allows the entire query to be represented by a Map (object)
            // or as a String.
            parseUnionTypeForParameters(op, (UnionTypeDeclaration) type);
        } else {
            op.addQueryParameter(new RamlQueryParameter(type, false));
        }
    }

    /**
     * Example: for ObjectA{a} | ObjectB{b} | string | integer, properties a and b are added. The
     * string and integer types differ in class, so one StringLiteral named after the union is
     * added. With only string, the string type itself becomes the parameter under the union's
     * name. Array and external types add nothing. The base types come from a HashSet, so the
     * visiting order is not fixed.
     */
    private void parseUnionTypeForParameters(RestApiOperationNode op, UnionTypeDeclaration unionType) {
        TypeDeclaration scalarType = null;
        boolean stringScalarAdded = false;

        Set<TypeDeclaration> addedProperties = new HashSet<>();

        // We will create query parameters as follows:
        // Refactor all of the base types below into a set of ObjectTypeDeclaration, and other.
        // For all of the ObjectTypeDeclaration only add new 'properties'
        // then if we have any possible scalar types, If the possible scalar types are not all the same then make
        // the TypeDeclaration a string, otherwise leave as the one TypeDeclaration.
        for (TypeDeclaration baseType : getBaseTypes(unionType)) {
            if (baseType instanceof ObjectTypeDeclaration) {
                addObjectProperties(op, baseType, addedProperties);
            } else if (!stringScalarAdded && !isNonScalarType(baseType)) {
                // The type is some form of 'scalar' type.
                if (scalarType == null) {
                    scalarType = baseType;
                } else if (!scalarType.getClass().equals(baseType.getClass())) {
                    // We don't have the same type so it has to be a string
                    op.addQueryParameter(new StringLiteral(unionType.name()));
                    // After this, further scalar types are ignored and the final block adds no
                    // second scalar parameter.
                    stringScalarAdded = true;
                }
            }
        }
        if (!stringScalarAdded && scalarType != null) {
            op.addQueryParameter(new RamlQueryParameter(scalarType, unionType.name(), false, Boolean.FALSE));
        }
    }

    /**
     * Properties already added by another object member of the union are skipped. This relies on
     * the declarations being equal.
     */
    private void addObjectProperties(RestApiOperationNode op, TypeDeclaration baseType, Set<TypeDeclaration>addedProperties) {
        for (TypeDeclaration type : ((ObjectTypeDeclaration) baseType).properties()) {
            if (!addedProperties.contains(type)) {
                op.addQueryParameter(new RamlQueryParameter(type, null, true, Boolean.FALSE));
                addedProperties.add(type);
            }
        }
    }

    /**
     * Flattens nested unions recursively into one set of their members that are not unions; equal
     * members collapse into one.
     */
    private Set<TypeDeclaration> getBaseTypes(UnionTypeDeclaration declaration) {
        Set<TypeDeclaration> types = new HashSet<>();
        for (TypeDeclaration type : declaration.of()) {
            if (type instanceof UnionTypeDeclaration) {
                types.addAll(getBaseTypes((UnionTypeDeclaration)type));
            } else {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * Object, array and external types count as non-scalar; every other declaration is treated as
     * a scalar.
     */
    private boolean isNonScalarType(TypeDeclaration type) {
        if (type instanceof ObjectTypeDeclaration || type instanceof ArrayTypeDeclaration || type instanceof ExternalTypeDeclaration) {
            return true;
        }
        return false;
    }

    /**
     * An exact "200" is preferred, then the first code starting with "2" in declared order, else
     * null. Example: [201, 200] picks 200, and [201, 204] picks 201.
     */
    private Response pickResponse(Method method) {
        Response successResponse = Iterables.find(method.responses(), response -> response.code().value().equals("200"), null);
        if (successResponse != null) {
            return successResponse;
        }

        successResponse = Iterables.find(method.responses(), response -> response.code().value().startsWith("2"), null);
        if (successResponse != null) {
            return successResponse;
        }

        return null;
    }

    /**
     * Returns null for an empty body list. Otherwise it returns the type named like the request
     * content type, else the first one. A null request content type never matches, so it falls
     * through to the first.
     */
    private TypeDeclaration pickResponseContentType(Response response, String requestContentType) {
        List<TypeDeclaration> responseTypes = response.body();

        if (responseTypes.isEmpty()) {
            return null;
        }

        // If the request and response types match then lets assume the response type is the same too
        for (TypeDeclaration t : responseTypes) {
            if (t.name().equals(requestContentType)) {
                return t;
            }
        }

        return Iterables.getFirst(responseTypes, null);
    }

    /**
     * Any body that is not an object type, including null, gives null. Additional properties are
     * allowed only when the RAML value is explicitly TRUE; null counts as false.
     */
    private FormData readFormData(TypeDeclaration body) {
        if (!(body instanceof ObjectTypeDeclaration)) {
            return null;
        }

        ObjectTypeDeclaration objectType = (ObjectTypeDeclaration) body;
        List<TypeDeclaration> properties = objectType.properties();

        FormData formData = new FormData();
        for (TypeDeclaration property : properties) {
            formData.addParameter(new RamlFormParameter(property));
        }
        formData.setAllowAdditional(Boolean.TRUE.equals(objectType.additionalProperties()));

        return formData;
    }

    private List<List<RestApiSecurityScheme>> readSecuritySchemes(List<SecuritySchemeRef> securityRefs) {
        List<List<RestApiSecurityScheme>> ret = new ArrayList<>();
        // No references means a single requirement holding only the "none" scheme. Only the global
        // lookup reaches this, because methods with an empty securedBy use the global list
        // instead.
        if (securityRefs.isEmpty()) {
            ret.add(Collections.singletonList(RestApiSecurityScheme.NoneSecurityScheme.INSTANCE));
            return ret;
        }

        for (SecuritySchemeRef securitySchemeRef : securityRefs) {
            // Each reference becomes its own requirement, so the outer list holds the
            // alternatives. The list is added before its contents, so an unsupported type leaves
            // an empty requirement in the result.
            List<RestApiSecurityScheme> requirement = new ArrayList<>();
            ret.add(requirement);

            SecurityScheme securityScheme = securitySchemeRef.securityScheme();

            String name = securityScheme.name();

            String type = securityScheme.type();
            switch (type.toLowerCase()) {
                case PASS_THROUGH_NAME : {
                    requirement.add(createDefaultSecurity(securityScheme));
                    break;
                }
                case BASIC_AUTH_SCHEME: {
                    // The supplier defers building the configuration request until the security
                    // object asks for it.
                    requirement.add(new HTTPAuthorizationSecurity(name, HTTPCredentials.BASIC, () -> new HttpAuthorizationConfigurationRequest(name, type)));
                    break;
                }
                case DIGEST_AUTH_NAME: {
                    requirement.add(new HTTPAuthorizationSecurity(name, HTTPCredentials.DIGEST, () -> new HttpAuthorizationConfigurationRequest(name, type)));
                    break;
                }
                default: {
                    if (type.toLowerCase().startsWith(CUSTOM_SECURITY_SCHEME_PREFIX)) {
                        requirement.add(createDefaultSecurity(securityScheme));
                    } else {
                        errorHandler.addWarning(SECURITY_SCHEMES_PATH + name, MessageFormat.format(GHMessages.RamlParserAdapter_unsupportedType, type));
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Maps the scheme's describedBy headers and query parameters onto a DefaultSecurity that keeps
     * the scheme's name and type.
     */
    private DefaultSecurity createDefaultSecurity(SecurityScheme securityScheme) {
        String name =  securityScheme.name();
        SecuritySchemePart describedBy = securityScheme.describedBy();
        DefaultSecurity security = new DefaultSecurity(name, tagNameFunction, securityScheme.type());
        for (TypeDeclaration header : describedBy.headers()) {
            security.addHeader(new RamlParameter(header));
        }
        for (TypeDeclaration param : describedBy.queryParameters()) {
            security.addQueryParameter(new RamlQueryParameter(param, true));
        }
        return security;
    }

    /**
     * Copies the parent's path, when there is a parent, then appends the identifiers, skipping
     * nulls. Example: a parent path ["/users"] with ("get", null) gives ["/users", "get"]. A new
     * list is returned each time, so callers can extend it.
     */
    private List<String> buildSourcePath(RestApiModelNode parent, String... sourceIdentifiers) {
        List<String> sourcePath = new ArrayList<>();
        if (parent != null) {
            sourcePath.addAll(parent.getSourcePath());
        }

        for (String sourceIdentifier : sourceIdentifiers) {
            if (sourceIdentifier != null) {
                sourcePath.add(sourceIdentifier);
            }
        }

        return sourcePath;
    }

    @Override
    public String getJsonSchemaRootId(String name) {
        // Null when construction stopped before the schema walk.
        if (jsonSchemaInfo == null) {
            return null;
        }
        return jsonSchemaInfo.getSchemaRootIdFor(name);
    }

    @Override
    public boolean requiresJsonSchemaSource() {
        if (jsonSchemaInfo == null) {
            return false;
        }
        // True only if the schema walk completed and found a schema.
        return jsonSchemaInfo.foundSchema();
    }
}
