package com.talnoro.http.rest.openapi.v3;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.http.rest.sync.SchemaTransformationInfo;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaInliner;
import com.talnoro.json.schema.JSONSchemaUtils;
import com.talnoro.utils.UniqueNameGenerator;
import com.google.common.collect.Lists;

import io.swagger.models.HttpMethod;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes an OpenAPI document and derives a Json schema of it.
 */
public class OasToJsonSchema extends SchemaTransformationInfo {
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String EXAMPLE_KEY = "example";
    private static final String PATHS_KEY = "paths";
    private static final String REQUEST_BODY_KEY = "requestBody";
    private static final String RESPONSES_KEY = "responses";
    private static final String CONTENT_KEY = "content";
    private static final String SCHEMA_KEY = "schema";
    private static final String SCHEMAS_KEY = "schemas";
    private static final String COMPONENTS_KEY = "components";
    private static final String REQUEST_BODIES_KEY = "requestBodies";
    private static final String TYPE_KEY = "type";
    /**
     * Extracts the component name from pointers like "/components/schemas/Pet"; the name ends at
     * the next slash, so "/components/schemas/Pet/properties" still yields "Pet".
     */
    private static final Pattern REUSABLE_COMP_PATTERN = Pattern.compile("^\\/components\\/(schemas|responses|requestBodies)\\/(?<name>[^\\/]+)");


    /**
     * Schema locations already emitted, so a schema reached through several references becomes
     * only one definition.
     */
    private final Set<URI> handledTypes = new HashSet<>();
    /**
     * The definition key assigned to each handled schema location.
     */
    private final Map<URI, String> definitionKeys = new HashMap<>();
    /**
     * Clashing names get an index in parentheses appended.
     */
    private final UniqueNameGenerator uniqueNames = UniqueNameGenerator.createEmpty('(', ')');
    /**
     * Every schema inlined by this instance has its example turned into a default.
     */
    private final JSONSchemaInliner inliner = new JSONSchemaInliner(OasToJsonSchema::exampleToDefault);


    /**
     * This adds example values from an Open API schema as the default members of
     * a JSON schema.
     */
    private static void exampleToDefault(final JsonNode jsonNode) {
        if(jsonNode.isObject()) {
            final ObjectNode objectNode = (ObjectNode) jsonNode;
            // if it has default remove it
            objectNode.without("default");

            // if it has example then the node's value becomes the default
            if(objectNode.has(EXAMPLE_KEY)) {
                final JsonNode example = objectNode.remove(EXAMPLE_KEY);
                objectNode.set("default", example);
            }
        }
    }

    /**
     * Create an instance that derives Json schemas from a new Open API Schema.
     *
     * @param baseUri The location the document was taken from.
     * @param rootContext The context of the document root.
     */
    public OasToJsonSchema(final URI baseUri, final JSONContext rootContext) {
        super(baseUri, rootContext);

        // Order matters: named component schemas are registered first so they keep their component
        // names, and the request bodies, responses and paths that reference them then reuse those
        // definitions instead of creating generated names.
        final JSONContext componentsCtx = rootContext.moveToChild(COMPONENTS_KEY);
        processSchemas(componentsCtx);
        processRequestBodies(componentsCtx);
        processResponses(componentsCtx);
        processPaths(rootContext);
    }

    /**
     * Copies every top-level member of the document except the "openapi" version
     * field into the schema.
     *
     * @param schema The schema being updated.
     * @param rootContext The context of the document root.
     */
    @Override
    protected void prepareSchema(final ObjectNode schema, final JSONContext rootContext) {
        rootContext.getCurrentNode().fields().forEachRemaining((e) -> {
            final String key = e.getKey();
            // The version field is left out because it is not a JSON Schema keyword.
            if (!key.equals("openapi")) {
                schema.set(key, e.getValue().deepCopy());
            }
        });
    }

    /**
     * Go through the schemas and put them in the definitions map.
     */
    private void processSchemas(final JSONContext componentsCtx) {
        componentsCtx.moveToChild(SCHEMAS_KEY).forEach((name, ctx) -> {
            ctx = resolveRef(ctx);
            // A name whose reference cannot be resolved produces a missing node and is skipped.
            if(! ((Boolean) ctx.apply(JsonNode::isMissingNode))) {
                addDefinition(ctx, name);
            }
        });
    }

    /**
     * Process the requestBodies in the "/components"
     */
    private void processRequestBodies(final JSONContext componentsCtx) {
        componentsCtx.moveToChild(REQUEST_BODIES_KEY).forEach((name, ctx) -> {
            // With no path, method or code, the entry produces a definition but no operation
            // mapping.
            processContent(null, null, null, resolveRef(ctx));
        });
    }

    /**
     * Process the responses in the "/components"
     */
    private void processResponses(final JSONContext componentsCtx) {
        componentsCtx.moveToChild(RESPONSES_KEY).forEach((name, ctx) -> {
            processContent(null, null, null, resolveRef(ctx));
        });
    }

    private void processPaths(final JSONContext rootContext) {
        rootContext.moveToChild(PATHS_KEY).forEach((name, ctx) -> {
            // Keys that do not start with a slash, such as "x-" extensions, are ignored.
            if (!name.startsWith("/")) {
                return;
            }
            processPath(ctx, name);
        });

    }

    private void processPath(final JSONContext pathCtx, final String pathName) {
        // Each HTTP method is tried as a lower-case key; methods absent from the path give missing
        // contexts, which processContent skips.
        for(final HttpMethod method : HttpMethod.values()) {
            final String methodName = method.name().toLowerCase();
            final JSONContext methodCtx = pathCtx.moveToChild(methodName);
            processBody(pathName, methodName, methodCtx);
            processResponses(pathName, methodName, methodCtx);
        }
    }

    private void processBody(final String pathName, final String methodName, final JSONContext methodCtx) {
        final JSONContext requestBodyCtx = resolveRef(methodCtx.moveToChild(REQUEST_BODY_KEY));
        processContent(pathName, methodName, null, requestBodyCtx);
    }

    private void processResponses(final String pathName, final String methodName, final JSONContext methodCtx) {
        methodCtx.moveToChild(RESPONSES_KEY).forEach((name, ctx) -> {
            processContent(pathName, methodName, name, resolveRef(ctx));
        });
    }

    private void processContent(final String pathName, final String method, final String code, final JSONContext responseCtx) {
        // Only the "application/json" media type is considered; other content types produce no
        // definition.
        final JSONContext jsonContent = responseCtx.moveToChild(CONTENT_KEY).moveToChild(JSON_CONTENT_TYPE);

        // A one-element array lets the lambda record the first reusable component name met while
        // following the reference chain.
        final String[] nameFromRef = new String[1];
        final Consumer<JSONContext> nameCollector = c -> {
            if(nameFromRef[0] == null) {
                nameFromRef[0] = getReusableComponentName(c);
            }
        };
        final JSONContext schemaCtx = JSONSchemaUtils.resolveReference(jsonContent.moveToChild(SCHEMA_KEY), Lists.newArrayList(), nameCollector);
        if((Boolean) schemaCtx.apply(JsonNode::isMissingNode)) {
            return;
        }

        final JSONContext schemaCtxType = schemaCtx.moveToChild(TYPE_KEY);
        // Top-level string schemas are skipped, for example a response declared with type
        // "string".
        if(schemaCtxType != null && schemaCtxType.getCurrentNode().asText().equals("string")) {
            // String schemas are not added as definitions.
            return;
        }

        String definitionsKey;
        if(nameFromRef[0] != null) {
            definitionsKey = nameFromRef[0];
        } else {
            // Without a component name the key is generated, as in "GET /pets 200
            // application/json".
            definitionsKey = createNameForType(method, pathName, code, JSON_CONTENT_TYPE);
        }
        // The returned key may carry an index when the name was taken, or is the key assigned
        // earlier when the schema was already handled.
        definitionsKey = addDefinition(schemaCtx, definitionsKey);

        final String operationEndpointId = createOperationEndpointId(method, pathName, code, JSON_CONTENT_TYPE);

        if(operationEndpointId != null) {
            addOperationToRootMapping(operationEndpointId, definitionsKey, schemaCtx);
        }
    }

    /**
     * The first schema at a given location claims a unique name and is inlined under
     * "/definitions/<name>"; later calls for the same location return the key assigned then without
     * adding anything.
     */
    private String addDefinition(final JSONContext schemaCtx, String key) {
        if(! handledTypes.contains(schemaCtx.asUri())) {
            handledTypes.add(schemaCtx.asUri());
            key = this.uniqueNames.generateIndexed(key);
            definitionKeys.put(schemaCtx.asUri(), key);
            addDefinition(key, inliner.inline(schemaCtx, new StringBuilder("/definitions/").append(key).toString()));
        }
        return definitionKeys.get(schemaCtx.asUri());
    }

    private String createNameForType(final String method, final String pathName, final String code, final String mediaTypeName ) {
        final StringBuilder name = new StringBuilder();
        // The method is upper-cased for display names but left as passed in operation ids.
        name.append(new StringBuilder().append(method.toUpperCase()).append(" ").append(pathName).toString());
        if(code != null) {
            name.append(" ");
            name.append(code);
        }
        name.append(" ");
        name.append(mediaTypeName);
        return name.toString();
    }

    private String createOperationEndpointId(final String method, final String pathName, final String code, final String mediaTypeName ) {
        final StringBuilder name = new StringBuilder();
        // Component-level bodies and responses have no method or path, so no operation id is made
        // and null is returned.
        if (method == null || pathName == null || mediaTypeName == null ) {
            // The root of the message is unknown so we dont construct a mapping root operation tag.
            return null;
        }
        // For example "get /pets 200 application/json"; a request body has no code, giving "post
        // /pets application/json".
        name.append(new StringBuilder().append(method).append(" ").append(pathName).toString());
        if(code != null) {
            name.append(" ");
            name.append(code);
        }
        name.append(" ");
        name.append(mediaTypeName);
        return name.toString();
    }

    private String getReusableComponentName(final JSONContext schemaCtx) {
        final Matcher matcher = REUSABLE_COMP_PATTERN.matcher(schemaCtx.getPointer().toString());
        if(matcher.find()) {
            return matcher.group("name");
        } else {
            return null;
        }
    }

    private JSONContext resolveRef(final JSONContext context) {
        final List<String> warnings = Lists.newArrayList();
        // Reference warnings are collected into a list and then discarded.
        return JSONSchemaUtils.resolveReference(context, warnings);
    }
}
