/*
 * Turns one CSDL operation, in its context, into two things registered with the sync: a
 * parameterized URL and a messaging operation resource. parse runs fixed steps in order: it picks
 * the content types, splits the parameters into header and query maps, derives the JSON schema
 * roots from the Edm target, builds the URL and then builds the operation. The operation gets its
 * endpoints, payloads, headers, stub filter, dependencies and sync item. The fields carry state
 * between steps, so buildUrl and createHeaderNode need parseParameters first. buildOperation and
 * getFormatterForRequestContentType need buildOperationSchema first.
 */
package com.talnoro.http.rest.csdl.sync;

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
import com.talnoro.a3.model.header.HeaderInterface;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.ghTester.component.model.Dependencies;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditablePayload;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaRoot;
import com.talnoro.json.schema.JSONSchemaUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPMethod;
import com.google.common.collect.Maps;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmFunction;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.EdmReturnType;
import org.apache.olingo.commons.api.edm.EdmSingleton;

/**
 * I parse an Olingo {@link CsdlOperation operation} according to a {@link CsdlOperationContext context}
 *
 *
 */
final class CsdlOperationParser extends CsdlParser {
    private static final Logger log = LoggerFactory.getLogger(CsdlOperationParser.class.getName());
    private final CsdlOperation operation;
    private final String opName;
    private final CsdlOperationContext context;
    /**
     * Filled by parseParameters and keyed by parameter name in declaration order. A repeated name
     * replaces the earlier value but keeps its first position.
     */
    private Map<String, CsdlValuePairOperationParameter> queryParams;
    private Map<String, CsdlValuePairOperationParameter> headerParams;
    /**
     * JSON schema root for the request body, or null when none is derived. buildOperationSchema
     * sets it to a type name followed by "[Object]".
     */
    private String bodySchemaRoot;
    private String responseSchemaRoot;
    /**
     * These initial values are overwritten at the start of parse. A null value means no type is
     * sent and no payload of that kind is built.
     */
    private String responseContentType = "application/json";
    private String requestContentType = "application/json";

    public CsdlOperationParser(CsdlOperation csdlOperation, CsdlOperationContext context, CsdlSync sync) {
        super(sync);

        // These checks run after super(sync), which has already rejected a null sync.
        if (csdlOperation == null) {
            throw new IllegalArgumentException("@operation must be non null.");
        }

        if (context == null) {
            throw new IllegalArgumentException("@context must be non null.");
        }

        this.operation = csdlOperation;
        this.context = context;
        // Must come after both assignments, because getOperationName reads operation and context.
        this.opName = getOperationName();
    }

    @Override
    public void parse() {

        // The content types come first because buildOperation and createHeaderNode branch on them.
        // buildOperationSchema must run before buildOperation, which reads the schema roots it
        // sets.
        requestContentType = getRequestContentType();
        responseContentType = getResponseContentType();

        this.parseParameters();

        buildOperationSchema();

        buildUrl();

        buildOperation(getCsdlSync().getTransportId());
    }

    private String getRequestContentType() {
        // GET and DELETE requests have no body content type, the other methods default to json
        if(HTTPMethod.GET.equals(context.getMethod()) || HTTPMethod.DELETE.equals(context.getMethod())) {
            return null;
        }

        // Batch only reaches here for methods other than GET and DELETE. Its request is multipart
        // with a fixed boundary name.
        if (operation.getKind().equals(CsdlOperation.Kind.BATCH)) {
            return "multipart/mixed;boundary=request-separator";
        }

        return "application/json";
    }

    private String getResponseContentType() {
        // Unlike the request type, every method gets a response type: multipart for batch and JSON
        // otherwise.
        if (operation.getKind().equals(CsdlOperation.Kind.BATCH)) {
            return "multipart/mixed";
        }

        return "application/json";
    }

    private void buildUrl() {
        // The URL is named after opName, the same name buildOperation later uses as the root of
        // the first payload. The path comes from the base of the context's resource path, and the
        // query parameters are appended after it.
        final ParameterizedURL.Builder builder = new ParameterizedURL.Builder(opName, "");
        buildPath(builder, CsdlRootParser.extractBasePath(this.context.getResourcePath()));

        buildQuery(builder, this.queryParams.values());

        getCsdlSync().addUrl(builder.build());
    }

    private void parseParameters() {
        // Fresh maps on each call. Header parameters are read later by createHeaderNode and query
        // parameters by buildUrl.
        this.queryParams = Maps.newLinkedHashMap();
        this.headerParams = Maps.newLinkedHashMap();

        for (final CsdlValuePairOperationParameter param : this.operation.getHeaderParameters()) {
            headerParams.put(param.getName(), param);
        }

        for (final CsdlValuePairOperationParameter param : this.operation.getQueryParameters()) {
            queryParams.put(param.getName(), param);
        }
    }

    private void buildQuery(final ParameterizedURL.Builder builder, final Iterable<CsdlValuePairOperationParameter> queryParams) {
        for (final CsdlValuePairOperationParameter p : queryParams) {
            // Every query parameter is optional. Its name is used as both the query key and the
            // parameter name, with its default value as the initial value.
            final boolean required = false;
            builder.parameterisedNameValueQuery(p.getName(), p.getType().getInstance(), p.getName(), p.getDefaultValue(),
                    required);
        }
    }

    /**
     * @param builder
     *            the url builder
     * @param basePath
     *            the path of the operation target's parent if exists, or the
     *            path operation otherwise
     */
    private void buildPath(final ParameterizedURL.Builder builder, final String basePath) {
        // Example: "/People('x')/" loses its leading slash, and its trailing slash is noted and
        // removed. The single segment "People('x')" contains parentheses, so it becomes "/" plus
        // one string parameter named by that text, and "/" is appended at the end.
        String resourcePath = basePath;

        // Literal segments take part in URL schema expansion until the target segment is written.
        // Later segments do not.
        boolean participateToExpansion = true;

        // Empty segments from doubled slashes are skipped in the loop below.
        if (resourcePath.startsWith("/")) {
            resourcePath = resourcePath.substring(1);
        }

        // if parameters to the operation should be inserted in the middle of the path/url
        // for now : either get an entity in a navigation, or call an action
        final boolean parametersInsertedInTheMiddle = operation.getKind().equals(CsdlOperation.Kind.NAVIGATION)
                || operation.getKind().equals(CsdlOperation.Kind.BOUND_ACTION)
                || operation.getKind().equals(CsdlOperation.Kind.BOUND_FUNCTION);

        final boolean hasTarget = !StringUtils.isEmptyOrNull(getTargetNodeName());

        // used to know if we have to add a trailing [/] at the end of the url
        final boolean trailingSlash = resourcePath.endsWith("/");
        if (trailingSlash) {
            resourcePath = resourcePath.substring(0, resourcePath.length() - "/".length());
        }

        // A path of only "/" yields no non-empty segment, so the builder gets no path segments
        // before the parameters.
        final String[] segments = resourcePath.split("/");

        // tell if we have to use the '()' syntax : this depends on the
        // operation context : 1) does do we have parameter(s) to add in the
        // middle of the path 2) if yes, should we add and empty '()' if the
        // parameters list is empty ( facility, it is not compulsory)
        boolean insertWithFunctionStyle = false;

        for (final String segment : segments) {
            if (!StringUtils.isEmptyOrNull(segment)) {
                // Each non-empty segment is preceded by its own "/" literal.
                builder.literalPath("/", participateToExpansion);

                if (segment.contains("(") && segment.contains(")")) {
                    // A segment holding both parentheses is turned into a single string parameter
                    // named by the whole segment text, key included.
                    builder.parameterisedPath(segment, NativeTypes.STRING.getInstance());
                } else if (CsdlSyncUtils.removeDynamicalMarker(segment).equals(getTargetNodeName())) {
                    // The dynamical marker is removed both for the comparison with the target name
                    // and for the written literal.
                    builder.literalPath(CsdlSyncUtils.removeDynamicalMarker(segment), participateToExpansion);
                    // segments after the target do not take part in the expansion
                    participateToExpansion = false;

                    if (parametersInsertedInTheMiddle && hasTarget) {
                        // insertWithFunctionStyle is still false here, so the parameters go in as
                        // a key list such as "('a',b)". An empty list adds nothing at all, not
                        // even "()".
                        buildParameters(builder,
                                operation.getPath().getParameters().getParametersList(),
                                insertWithFunctionStyle);
                    }
                } else {
                    builder.literalPath(segment, participateToExpansion);
                }
            }
        }

        // if it is an action : no parameter
        if (CsdlOperation.isAnAction(operation.getKind())) {
            return;
        }

        // in the remaining case : add the parameters at the end

        // parametersInsertedInTheMiddle = false :
        // getting an entity : /Folder('2')
        // calling a function : /imported_function_name or /function_name(param1=<value1>,param2=<value2>,..)
        // parametersInsertedInTheMiddle = true :
        // calling an (non imported) function : /folder_name('id')/function_name(param1=<value1>,param2=<value2>,..)
        if (!parametersInsertedInTheMiddle) {
            // Only function imports use the "name=value" form with "()" for an empty list. Entity
            // reads get a plain key list such as "('2')".
            insertWithFunctionStyle = operation.getKind().equals(CsdlOperation.Kind.FUNCTION_IMPORT);
            buildParameters(builder,
                    operation.getPath().getParameters().getParametersList(),
                    insertWithFunctionStyle);
        } else {
            // Navigation gets no trailing parameters. A bound function appends its remaining
            // parameters in function style after the mid-path key list.
            if (operation.getKind().equals(CsdlOperation.Kind.BOUND_FUNCTION)) {
                insertWithFunctionStyle = true;
                buildParameters(builder,
                        operation.getPath().getRemainingParameters().getParametersList(),
                        insertWithFunctionStyle);
            }
        }

        if (trailingSlash) {
            builder.literalPath("/");
        }
    }

    /**
     *
     * @param builder
     * @param parameters
     * @param insertWithFunctionStyle
     *            insert the parameters of the parameter collection with the
     *            function style (that is function_name(param1=,param2=,...)
     */
    private void buildParameters(final ParameterizedURL.Builder builder, final Collection<CsdlPathOperationParameter> parameters,
            final boolean insertWithFunctionStyle) {
        // No literal or parameter written here takes part in web URL schema expansion.
        final boolean participateToWebUrlSchemaExpansion = false;

        // An empty function-style list still needs "()" to mark a call.
        if (insertWithFunctionStyle && parameters.isEmpty()) {
            builder.literalPath("()", participateToWebUrlSchemaExpansion);
            return;
        }

        // Counts only named parameters emitted so far. It decides the opening parenthesis, the
        // comma separators and the closing parenthesis.
        int indexParam = 0;

        // Example in function style, with string "id" and non-string "n": the output is
        // "(id='{id}',n={n})". Without function style the same list gives "('{id}',{n})".
        for (final CsdlPathOperationParameter param : parameters) {
            // an unnamed parameter : don't know what to do -> skip it
            if (StringUtils.isEmptyOrNull(param.getName())) {
                continue;
            }

            // The "(" goes before the first named parameter only; indexParam stays 0 until a named
            // parameter is emitted.
            if (indexParam == 0) {
                builder.literalPath("(", participateToWebUrlSchemaExpansion);
            }

            if (indexParam != 0) {
                builder.literalPath(",", participateToWebUrlSchemaExpansion);
            }

            if (insertWithFunctionStyle) {
                builder.literalPath(param.getName() + "=", participateToWebUrlSchemaExpansion);
            }

            final boolean canBeExpandedByWebUrlSchema = false;

            final String name = param.getName();

            // string parameters are quoted
            if (param.isString()) {
                builder.literalPath("'", participateToWebUrlSchemaExpansion);
                builder.parameterisedPath(name, NativeTypes.STRING.getInstance(), canBeExpandedByWebUrlSchema);
                builder.literalPath("'", participateToWebUrlSchemaExpansion);
            } else {
                builder.parameterisedPath(name, NativeTypes.STRING.getInstance(), canBeExpandedByWebUrlSchema);
            }

            ++indexParam;

        }

        // The closing parenthesis is written only if an opening one was.
        if (indexParam != 0) {
            builder.literalPath(")", participateToWebUrlSchemaExpansion);
        } else if (insertWithFunctionStyle) {
            // only unnamed parameters: the function call keeps its "()" as for an empty list
            builder.literalPath("()", participateToWebUrlSchemaExpansion);
        }
    }

    private void buildOperation(final String transportId) {
        // The ID is derived from opName and the resource type, through the sync source ID.
        final MessagingOperationDefinition op = (MessagingOperationDefinition) createResource("operation_resource");
        op.setID(generateId(opName, "operation_resource"));

        final EditableMEPProperties props = op.getProperties();

        //
        // configure endpoints
        //
        final MEPProperties.EndpointSetter testIn = props.getTestEndpointSetter(0), testOut = props
                .getTestEndpointSetter(1), stubIn = props.getStubEndpointSetter(0), stubOut = props.getStubEndpointSetter(1);

        // The dynamic formatter, text or byte array, is set only on the two inbound endpoints, the
        // test one and the stub one.
        final MEPProperties.EndpointSetter ins = EditableMEPProperties.asAggregate(testIn, stubIn);
        ins.setDynamicFormatterID(getFormatterForRequestContentType());

        // All four endpoints share the transport and the HTTP_Message formatter.
        final MEPProperties.EndpointSetter allEnpoints = EditableMEPProperties.asAggregate(ins, testOut, stubOut);
        allEnpoints.setTransportID(transportId);
        allEnpoints.setFormatterID("HTTP_Message");

        //
        // Setup HTTP payload
        //
        final EditablePayload start = props.getPayload(0);
        // The first payload is rooted at the URL that buildUrl registered under opName, inside the
        // web URL schema.
        start.setNodeFormatter("rest_nodeformatter");
        start.setSchema(getCsdlSync().getWebUrlSchemaId());
        start.setRoot(opName);

        EditablePayload bodyPayload = null;
        // GET and DELETE have a null request type, so they get no body. Multipart gets a MIME
        // body. Otherwise a JSON body is used only when a body schema root exists and the content
        // type is not XML.
        if (requestContentType != null) {
            if (requestContentType.startsWith("multipart/")) {
                bodyPayload = new EditablePayload("mime_nodeformatter", MIMEConstants.SCHEMA_TYPE.text(), "multipart_root");
            } else if (bodySchemaRoot != null && !ContentTypes.XML_FORMAT_PATTERN.matcher(requestContentType).matches()) {
                bodyPayload = new EditablePayload("JSON.nodeformatter", getCsdlSync().getJSONSchemaId(), bodySchemaRoot);
            }
        }

        if (bodyPayload != null) {
            // The body is nested under the key "body" of the URL payload instead of being a
            // separate payload.
            start.getNested().put("body", bodyPayload);
        }

        if (responseContentType != null) {
            // The second payload describes the response. Multipart uses the MIME formatter, JSON
            // needs a response schema root, and otherwise the payload is left as it is.
            if (responseContentType.startsWith("multipart/")) {
                EditablePayload end = props.getPayload(1);
                end.setNodeFormatter("mime_nodeformatter");
                end.setSchema(MIMEConstants.SCHEMA_TYPE.text());
                end.setRoot("multipart_root");
            } else if (responseSchemaRoot != null
                    && (responseContentType == null || !ContentTypes.XML_FORMAT_PATTERN.matcher(responseContentType).matches())) {
                EditablePayload end = props.getPayload(1);
                end.setNodeFormatter("JSON.nodeformatter");
                end.setSchema(getCsdlSync().getJSONSchemaId());
                end.setRoot(responseSchemaRoot);
            }

        }

        // One header node object is shared by the test and stub inbound endpoints.
        final A3MsgNode producerMsgNode = createHeaderNode(transportId);
        testIn.setHeader(producerMsgNode);
        stubIn.setHeader(producerMsgNode);

        // The stub filters on the resource path. With no path parameters it matches that exact
        // path; otherwise it matches only its subpaths, which carry the parameter values.
        final HeaderInterface stubProperties = new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null,
                props.getStubEndpointGetter(0).getHeaderConfig());
        stubProperties.setProperty("url", CsdlRootParser.getResourcePath(context.getResourcePath()));
        stubProperties.setProperty("filterPath", true);
        stubProperties.setProperty("subpath",
                this.operation.getPath().getParameters().getParametersList().isEmpty() ? PathFilter.EXACT_PATH
                        : PathFilter.ONLY_SUBPATHS);

        final Dependencies dependencies = op.getDependencies();
        // The operation depends on the transport and on the web URL schema that holds its URL.
        dependencies.mutable().add(transportId);
        dependencies.mutable().add(getCsdlSync().getWebUrlSchemaId());

        // Example: resource path "/People" with method GET gives {"paths", "/People", "get"}. The
        // method text is lower-cased.
        final String[] path = { "paths", context.getResourcePath(), context.getMethod().toString().toLowerCase() };
        final SyncSourceItem syncItem = createSyncItem(opName, op.getID(), path, opName);
        syncItem.setTargetType("operation_resource");
        syncItem.setDisplayName(opName);
        addLogicalItem(context.getParent(), op, syncItem);
    }

    private String getFormatterForRequestContentType() {
        // The text formatter is chosen when there is a JSON body, no request type at all, or a
        // type that the content type mapper counts as text. The byte array formatter covers every
        // other case.
        if (bodySchemaRoot != null) {
            return "http.text.message.type";
        }
        if (requestContentType == null) {
            return "http.text.message.type";
        }
        if (ContentTypeMapper.INSTANCE.isText(requestContentType)) {
            return "http.text.message.type";
        }

        return "http.byte.array.message.type";
    }

    private A3MsgNode createHeaderNode(final String transportId) {
        final Message producerMsg = new DefaultMessage();
        final HeaderInterface producer = new HTTPHeaderInterface(HeaderType.PRODUCER, producerMsg, null);
        // The header structure is built before any property is set. The "props" array read below
        // comes from it.
        producer.buildStructure();
        producer.setProperty("filterPath", true);
        producer.setProperty("filterHttpMethod", true);
        producer.setProperty("filterHeaders", true);

        // A singleton path, when present, is used for the producer URL in place of the resource
        // path. The stub filter in buildOperation always uses the resource path.
        final String target = this.context.getSingletonPath() != null ? this.context.getSingletonPath()
                : this.context.getResourcePath();

        final String resourcePath = CsdlRootParser.getResourcePath(target);

        producer.setProperty("url", resourcePath);
        producer.setProperty("method", this.context.getMethod());
        producer.setProperty("msgType", getFormatterForRequestContentType());

        final MessageField field = new MessageField(null, null, NativeTypes.MESSAGE.getType());
        field.setValue(producerMsg);

        // The existing header array is copied into a mutable list so that Accept, Content-Type and
        // the declared headers can be appended. The list is written back as an array.
        final List<MessageProperty> props = new ArrayList<>(
                Arrays.asList((MessageProperty[]) producer.getProperty("props")));

        if (!StringUtils.isBlankOrNull(responseContentType)) {
            final MessageProperty property = new MessageProperty("Accept", NativeTypes.STRING.getType(),
                    responseContentType);
            property.setEnabled(true);
            props.add(property);
        }

        // Content-Type is skipped for GET and DELETE, whose request type is null.
        if (!StringUtils.isBlankOrNull(requestContentType)) {
            final MessageProperty property = new MessageProperty("Content-Type", NativeTypes.STRING.getType(),
                    requestContentType);
            property.setEnabled(true);
            props.add(property);
        }

        // Declared header parameters follow in declaration order, with their value rather than a
        // default.
        for (final CsdlValuePairOperationParameter header : this.headerParams.values()) {
            final MessageProperty property = new MessageProperty(header.getName(), header.getType().getType(), header.getValue());
            property.setEnabled(true);
            props.add(property);
        }

        producer.setProperty("props", props.toArray(new MessageProperty[0]));

        // The producer message is wrapped in a message field and attached to the "http_transport"
        // header for this transport.
        return A3MsgNode.withHeader(field, "http_transport", transportId);
    }

    private String getOperationName() {
        String name = "";
        // Example: target "People", operation name "Friends" and method GET give the method text,
        // a space and "People_Friends". With a target the name is never blank.
        if (!StringUtils.isEmptyOrNull(getTargetNodeName())) {
            name += getTargetNodeName() + "_";
        }

        name += this.operation.getName();
        if (StringUtils.isBlankOrNull(name)) {
            // With no target and a blank operation name, the resource path stands in for the name
            // after the method text.
            name = this.context.getMethod().toString() + " " + this.context.getResourcePath();
        } else {
            name = this.context.getMethod().toString() + " " + name;
        }

        return name;
    }

    private String getTargetNodeName() {
        // May be null or empty. Callers check it with isEmptyOrNull.
        final String targetNodeName = this.operation.getPath().getParameters().getTarget();
        return targetNodeName;
    }

    /**
     * Appended to a schema type name to form a root name, for example "Set Of Person[Object]".
     */
    private final String OBJECT_SUFFIX = "[Object]";

    private void updateCsdlSchema(String targetType) {
        // A null type name is ignored. When a JSON pointer to the type exists under the CSDL root,
        // it is registered as a schema processing root, with the type name as both its names.
        if (targetType == null) {
            return;
        }
        JsonPointer pointer;

        pointer = JSONSchemaUtils.pointer(CsdlSync.csdlRootPointer, targetType);
        if (pointer != null) {
            JSONContext schemaContext = getCsdlSync().getJsonContext().moveTo(pointer);
            getCsdlSync().addSchemaProcessingRoot(
                    new JSONSchemaRoot(pointer, targetType, targetType));

            if (schemaContext != null) {
                schemaContext = JSONSchemaUtils.resolveReference(schemaContext);
            }

        }
    }

    private void buildOperationSchema() {
        // Only GET, POST and PATCH derive schemas. Other methods leave both roots null, so they
        // get no JSON payloads. This check uses the path's method name, while other methods here
        // use the context's method.
        if (!operation.getPath().getHttpMethod().equals(HTTPMethod.GET.name())
                && !operation.getPath().getHttpMethod().equals(HTTPMethod.POST.name())
                && !operation.getPath().getHttpMethod().equals(HTTPMethod.PATCH.name())) {
            return;
        }

        Object target = operation != null ? operation.getEmdTarget() : null;
        // Without an Edm target there is no type, and both roots stay null.
        if (target == null) {
            return;
        }
        String targetTypeName = null;
        String paramNamespace = null;

        if (target instanceof EdmEntitySet) {
            EdmEntityType targetType = ((EdmEntitySet) target).getEntityType();
            if (targetType != null) {
                targetTypeName = targetType.getName();

                // A GET whose opName has no parenthesis reads the whole set. Example: set People
                // of type Person gives "Set Of Person".
                if (operation.getPath().getHttpMethod().equals(HTTPMethod.GET.name()) && !opName.contains("(")) {
                    targetTypeName = "Set Of " + targetTypeName;
                }
            }
        }

        if (target instanceof EdmFunction) {
            // A collection return type is marked as a set, for example "Set Of Item".
            EdmReturnType returnType = ((EdmFunction) target).getReturnType();
            if (returnType != null) {
                targetTypeName = returnType.getType().getName();
                if (returnType.isCollection()) {
                    targetTypeName = "Set Of " + targetTypeName;
                }
            }
        }

        if (target instanceof EdmAction) {
            EdmReturnType returnType = ((EdmAction) target).getReturnType();
            if (returnType != null) {
                targetTypeName = returnType.getType().getName();
                if (returnType.isCollection()) {
                    targetTypeName = "Set Of " + targetTypeName;
                }
            }
            // An action also gets a parameter type named after the action plus " Parameters",
            // which later becomes the body root.
            paramNamespace = ((EdmAction) target).getName() + " Parameters";

        }

        if (target instanceof EdmNavigationPropertyBinding) {
            String targetName = ((EdmNavigationPropertyBinding) target).getTarget();

            if (targetName != null && !targetName.isEmpty()) {
                // The binding names its target entity set. The first set with that name and a type
                // wins, and the result is always treated as a set.
                for (EdmEntitySet entityset : getCsdlSync().getEntitySets()) {
                    if (targetName.equals(entityset.getName())) {
                        EdmEntityType targetType = entityset.getEntityType();
                        if (targetType != null) {
                            targetTypeName = "Set Of " + targetType.getName();
                            break;
                        }
                    }
                }
            }
        }

        if (target instanceof EdmEntityType) {

            // The navigation property is looked up by the operation's own name on the target
            // entity type.
            EdmNavigationProperty navigationProperty = ((EdmEntityType) target).getNavigationProperty(operation.getName());

            if (navigationProperty != null) {
                EdmEntityType targetType = navigationProperty.getType();
                if (targetType != null) {
                    targetTypeName = navigationProperty.getType().getName();

                    if (operation.getPath().getHttpMethod().equals(HTTPMethod.GET.name()) && !opName.contains("(")) {
                        targetTypeName = "Set Of " + targetTypeName;
                    }
                }
            }
        }

        if (target instanceof EdmSingleton) {
            EdmEntityType targetType = ((EdmSingleton) target).getEntityType();
            if (targetType != null) {
                targetTypeName = targetType.getName();
            }
        }

        // GET fills the response root. POST fills the body root for an entity set, which creates
        // an entity, and the response root for other targets. PATCH fills the body root.
        if (targetTypeName != null) {
            updateCsdlSchema(targetTypeName);

            if (operation.getPath().getHttpMethod().equals(HTTPMethod.GET.name())) {
                responseSchemaRoot = targetTypeName + OBJECT_SUFFIX;
            }

            if (operation.getPath().getHttpMethod().equals(HTTPMethod.POST.name())) {

                if (target instanceof EdmEntitySet) {
                    bodySchemaRoot = targetTypeName + OBJECT_SUFFIX;
                } else {
                    responseSchemaRoot = targetTypeName + OBJECT_SUFFIX;
                }
            }

            if (operation.getPath().getHttpMethod().equals(HTTPMethod.PATCH.name())) {
                bodySchemaRoot = targetTypeName + OBJECT_SUFFIX;
            }

        }

        // This runs last, so for an action the parameter type replaces any body root set above.
        // Example: POST on action Move gives body root "Move Parameters[Object]", while the
        // response root keeps the return type.
        if (paramNamespace != null) {
            updateCsdlSchema(paramNamespace);
            bodySchemaRoot = paramNamespace + OBJECT_SUFFIX;
        }
    }
}
