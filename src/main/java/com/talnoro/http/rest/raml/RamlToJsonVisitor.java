/*
 * Converts a walked RAML API into shared JSON schema definitions plus mappings from each type name
 * to its root schema. The resource, method and response callbacks only record the current
 * position. Each type declaration is then named with that position as a prefix. JSON-typed
 * declarations are loaded as-is. Other types go through the library's JSON schema export and get
 * missing scalar defaults. Their nested definitions are moved into the shared pool, and the type
 * is either mapped to a definition it only references or registered as its own.
 */
package com.talnoro.http.rest.raml;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.SchemaTransformationInfo;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.schema.URIStreamResolver;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.raml.v2.api.model.v10.bodies.Response;
import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.BooleanTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.IntegerTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.JSONTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NumberTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.UnionTypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;

/**
 * The visitor which walks the RAML API, and creates a subsequent JSON form.
 *
 * That JSON model is annotated with meta-groupings. Namely
 * resources, methods, and response codes.
 */
class RamlToJsonVisitor extends SchemaTransformationInfo implements RamlWalker.RamlApiVisitor  {

    /**
     * Shared by every JSON context this visitor creates for single types.
     */
    private final static URIStreamResolver RESOLVER = new URIStreamResolver();
    private static final String JSON_DEFAULT = "default";
    private static final String JSON_ITEMS = "items";
    private static final String JSON_PROPERTIES = "properties";
    private static final String JSON_ANYOF = "anyOf";
    private static final String JSON_SCHEMA = "$schema";
    private static final String JSON_DEFINITIONS = "definitions";
    private static final String JSON_REF = "$ref";

    private static final Logger LOG = Logger.getLogger(RamlToJsonVisitor.class.getName());

    /**
     * The current walk position; a null resource means names are left unprefixed.
     */
    private Resource resourceContext;
    private Method methodContext;
    private Response responseContext;

    public RamlToJsonVisitor(final URI baseURI, final JSONContext rootContext) {
        super(baseURI, rootContext);
    }

    @Override
    public void visit(Resource resource) {
        // Entering a resource clears the method and response, so a position left over from an
        // earlier resource never enters these names.
        setContext(resource, null, null);
    }

    @Override
    public void visit(Method method) {
        setContext(resourceContext, method, null);
    }

    @Override
    public void visit(Response response) {
        setContext(resourceContext, methodContext, response);
    }

    @Override
    public void visit(TypeDeclaration typeDeclaration) {
        // Computed once so that the definition and the root mapping share the same key.
        final String originalName = createContextSpecificName(typeDeclaration.name());
        if(typeDeclaration instanceof JSONTypeDeclaration) {
            try {
                final JSONContext jsonTypeContext =
                    JSONContext.newContext(getBaseUri(), typeDeclaration.type(), RESOLVER);

                // A JSON-schema type is registered unchanged under the context name, both as a
                // definition and as its own root.
                addDefinition(originalName, jsonTypeContext.getCurrentNode());
                addOperationToRootMapping(originalName, originalName, jsonTypeContext);
            } catch (IOException e) {
                // A schema that fails to load is logged and skipped, and later types are still
                // visited.
                LOG.warning(MessageFormat.format(GHMessages.RamlToJsonVisitor_1, typeDeclaration.name(), e.getMessage()));
            }
        } else {
            JsonNode node = null;
            try {
                final String jsonSchema = typeDeclaration.toJsonSchema();
                if(jsonSchema != null) {
                    node = new ObjectMapper().readTree(jsonSchema);
                }
            } catch (IOException e) {
                LOG.log(Level.WARNING, GHMessages.RamlToJsonVisitor_2, e);
                return;
            }
            // Null or a scalar JSON value leaves nothing to register.
            if(node == null || !node.isContainerNode()) {
                return;
            }

            // Defaults are added before definitions are removed, so ref lookups through root.at
            // still find their targets in the tree.
            addMissingDefaultValues(node, typeDeclaration, node, new HashSet<>());

            ObjectNode objectNode = (ObjectNode) node;
            // Nested definitions go into the shared pool under their bare names, without the
            // context prefix.
            final JsonNode definitions = objectNode.remove(JSON_DEFINITIONS);
            if(definitions instanceof ObjectNode) {
                Iterator<Map.Entry<String, JsonNode>> definitionIterator = definitions.fields();
                while (definitionIterator.hasNext()) {
                    final Map.Entry<String, JsonNode> definition = definitionIterator.next();

                    addDefinition(definition.getKey(), definition.getValue());
                }
            }
            objectNode = (ObjectNode) objectNode.without(JSON_SCHEMA);

            // A schema that only references a pooled definition maps to it instead of copying it.
            // For example {"$ref":"#/definitions/User"} maps this name to User.
            final String refTypeName = getRefTypeName(objectNode);
            if(refTypeName != null) {
                addOperationToRootMapping(originalName, refTypeName, JSONContext.newContext(getBaseUri(), objectNode, RESOLVER));
            } else {
                addOperationToRootMapping(originalName, originalName, JSONContext.newContext(getBaseUri(), objectNode, RESOLVER));
                // Otherwise the converted schema itself becomes a definition under the
                // context-specific name.
                addDefinition(originalName, objectNode);
            }
        }
    }

    /**
     * Walks the schema in step with the RAML type tree and adds "default" to scalar nodes whose
     * type declares one. A ref has its leading '#' removed and is resolved as a JSON pointer
     * against root, so "#/definitions/Address" becomes "/definitions/Address". visitedRefs stops
     * recursive types from looping, and it also means a target reached twice is processed only
     * once.
     */
    private void addMissingDefaultValues(JsonNode node, TypeDeclaration type, JsonNode root, Set<String> visitedRefs) {
        if (node.has(JSON_REF)) {
            final JsonNode refNode = node.get(JSON_REF);
            final String refUri = refNode.asText().replaceFirst("^#", "");
            if (visitedRefs.contains(refUri)) {
                return;
            }
            visitedRefs.add(refUri);
            node = root.at(refUri);
        }

        if (type instanceof UnionTypeDeclaration) {
            // Union members appear under anyOf as ref entries. Each one is matched to a member
            // type by the name after the last '/'. Entries without a ref are skipped.
            for (JsonNode possibleTypeNode : node.path(JSON_ANYOF)) {
                final JsonNode possibleRefNode = possibleTypeNode.path(JSON_REF);
                if (possibleRefNode.isMissingNode()) {
                    continue;
                }
                String typeName = typeNameFromRef(possibleRefNode);
                for (TypeDeclaration possibleType : ((UnionTypeDeclaration) type).of()) {
                    if (typeName.equals(possibleType.name())) {
                        addMissingDefaultValues(possibleTypeNode, possibleType, root, visitedRefs);
                        break;
                    }
                }
            }
        } else if (type instanceof ObjectTypeDeclaration) {
            // Each RAML property is paired with the schema node of the same name under properties.
            final JsonNode propertiesNode = node.path(JSON_PROPERTIES);
            for(TypeDeclaration property : ((ObjectTypeDeclaration) type).properties()) {
                addMissingDefaultValues(propertiesNode.path(property.name()), property, root, visitedRefs);
            }
        } else if (type instanceof ArrayTypeDeclaration) {
            addMissingDefaultValues(node.path(JSON_ITEMS), ((ArrayTypeDeclaration) type).items(), root, visitedRefs);
        } else if (type.defaultValue() != null && !node.has(JSON_DEFAULT)) {
            // Only scalars reach this point, and a default already in the schema is kept.
            setScalarDefault((ObjectNode) node, type);
        }
    }

    private String typeNameFromRef(JsonNode refNode) {
        // For example "#/definitions/Pet" gives "Pet". With no '/', lastIndexOf gives -1 and the
        // whole text is returned.
        return refNode.asText().substring(refNode.asText().lastIndexOf('/')+1);
    }

    /**
     * Set the default value for this scalar type
     */
    private void setScalarDefault(ObjectNode node, TypeDeclaration type) {
        String defaultValue = type.defaultValue();

        if (type instanceof BooleanTypeDeclaration) {
            // Only a literal true or false, in any case, becomes a JSON boolean; other text adds
            // no default.
            if ("true".equalsIgnoreCase(defaultValue) || "false".equalsIgnoreCase(defaultValue)) {
                node.put(JSON_DEFAULT, Boolean.valueOf(defaultValue));
            }
        } else if (type instanceof NumberTypeDeclaration) {
            String format = ((NumberTypeDeclaration) type).format();

            if (format == null) {
                // Without a declared format, integer types are read as long and other numbers as
                // double; any format not listed below adds no default.
                format = (type instanceof IntegerTypeDeclaration) ? "long" : "double";
            }

            try {
                switch (format) {
                case "float":
                case "double":
                    node.put(JSON_DEFAULT, Double.parseDouble(defaultValue));
                    break;
                case "int":
                case "long":
                case "int8":
                case "int16":
                case "int32":
                case "int64":
                    node.put(JSON_DEFAULT, Long.parseLong(defaultValue));
                    break;
                }
            } catch (NumberFormatException e) {
                // ignore default values that cannot be parsed!
            }
        } else {
            // Strings and other scalar types keep the RAML default text unchanged.
            node.put(JSON_DEFAULT, defaultValue);
        }

    }

    /**
     * Return the name of the simple JSON type we reference.
     * <p>
     * This is the case for JSON which simply exists as a named type. By simply referencing that type
     * explicitly we can make a richer tag hierarchy out of it.
     * <p>
     * e.g. a schema which references a simple type 'foo':
     *
     * <pre>
     * {@code
     * {
     *     "$ref" : "#/definitions/foo"
     * }
     * }
     * </pre>
     *
     * Or where there are properties too
     *
     * <pre>
     * {@code
     * {
     *     "$ref" : "#/definitions/foo",
     *     "description" : "blah"
     * }
     * }
     * </pre>
     *
     * @param objectNode the potentially referencing object
     * @return null if not a simple JSON reference
     */
    private String getRefTypeName(ObjectNode objectNode) {
        final JsonNode ref = objectNode.path(JSON_REF);
        if(ref.isMissingNode()) {
            return null;
        }

        final String refURI = ref.asText();
        if(!refURI.startsWith("#/definitions/")) {
            return null;
        }
        final String basicSchemaTypeName = refURI.substring("#/definitions/".length());
        // Only refs to a definition already in the pool count. "#/definitions/foo" returns "foo"
        // only after foo has been added, which is why nested definitions are moved into the pool
        // first.
        if(getDefinitionsNode().has(basicSchemaTypeName)) {
            return basicSchemaTypeName;
        }
        return null;
    }

    /**
     * Top-level types keep their plain name. Otherwise the prefix is the method in upper case,
     * then the resource path, then the response code, each followed by a space. For example, get
     * on /users with response 200 and type User gives "GET /users 200 User".
     */
    private String createContextSpecificName(String name) {
        if(isTopLevel()) {
            return name;
        }
        final StringBuilder sb = new StringBuilder();
        if(methodContext != null) {
            sb.append(methodContext.method().toUpperCase());
            sb.append(" ");
        }
        if(resourceContext != null) {
            sb.append(resourceContext.resourcePath());
            sb.append(" ");
        }
        if(responseContext != null) {
            sb.append(responseContext.code().value());
            sb.append(" ");
        }
        sb.append(name);
        return sb.toString();
    }

    private boolean isTopLevel() {
        if(resourceContext == null) {
            return true;
        }
        return false;
    }

    /**
     * All three fields are overwritten together, so each visit leaves a complete position.
     */
    private void setContext(Resource r, Method m, Response resp) {
        resourceContext = r;
        methodContext = m;
        responseContext = resp;
    }
}
