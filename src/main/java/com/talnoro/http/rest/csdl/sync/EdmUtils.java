/*
 * Static helpers over Olingo EDM schemas that resolve navigation property bindings and find bound
 * functions and actions. A binding path containing "/" is split: its first segment is read as a
 * qualified entity type name and its last as a navigation property name. Entity types are found by
 * scanning every schema in order, and the first match wins. isCollection and
 * getEdmNavigationProperty catch any exception, log its message and return a fallback of true or
 * null.
 */
package com.talnoro.http.rest.csdl.sync;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmFunction;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.edm.FullQualifiedName;

public final class EdmUtils {

    private static final Logger log = LoggerFactory.getLogger(EdmUtils.class.getName());

    /**
     * Works only for composed paths: "NS.Customer/Orders" looks up type NS.Customer, and null
     * comes back if no schema has it. A path without "/" throws UnsupportedOperationException.
     */
    public static final EdmEntityType getTargetEntityType(EdmNavigationPropertyBinding binding, Collection<EdmSchema> globalSchemes) {
        String path = binding.getPath();
        if (isComposed(path)) {
            String targetEntityType = EdmUtils.getTargetEntityType(path);
            EdmEntityType type = EdmUtils.getEntityType(new FullQualifiedName(targetEntityType), globalSchemes);
            return type;
        } else {
            throw new UnsupportedOperationException("Only for composed path");
        }
    }

    /**
     * Compares full qualified names and returns the first match in schema and then declaration
     * order, or null when nothing matches.
     */
    protected static final EdmEntityType getEntityType(FullQualifiedName name, Collection<EdmSchema> globalSchemes) {
        for (EdmSchema schema : globalSchemes) {
            for (EdmEntityType entityType : schema.getEntityTypes()) {
                if (entityType.getFullQualifiedName().equals(name)) {
                    return entityType;
                }
            }
        }
        return null;
    }

    /**
     * A simple path is looked up on the given entity type, and a composed one on the type named by
     * its first segment. A missing type or property fails inside the try, is logged and is treated
     * as a collection.
     */
    public static final boolean isCollection(EdmNavigationPropertyBinding binding, EdmEntityType edmEntityType, Collection<EdmSchema> globalSchemes) {
        try {
            String path = binding.getPath();
            if (!isComposed(path)) {
                EdmNavigationProperty property = edmEntityType.getNavigationProperty(path);
                return property.isCollection();
            } else {
                String targetEntityType = EdmUtils.getTargetEntityType(path);
                String navigationProp = EdmUtils.getNavigationPropType(path);
                EdmEntityType type = EdmUtils.getEntityType(new FullQualifiedName(targetEntityType), globalSchemes);
                EdmNavigationProperty property = type.getNavigationProperty(navigationProp);
                return property.isCollection();
            }
        } catch (Exception e) {
            log.log(Level.ERROR, e.getMessage());
            return true;
        }

    }
    /**
     * Resolves the property the same way as isCollection, but returns null on any failure.
     */
    public static final EdmNavigationProperty getEdmNavigationProperty(EdmNavigationPropertyBinding binding, EdmEntityType edmEntityType, Collection<EdmSchema> globalSchemes) {
        try {
            String path = binding.getPath();
            if (!isComposed(path)) {
                EdmNavigationProperty property = edmEntityType.getNavigationProperty(path);
                return property;
            } else {
                String targetEntityType = EdmUtils.getTargetEntityType(path);
                String navigationProp = EdmUtils.getNavigationPropType(path);
                EdmEntityType type = EdmUtils.getEntityType(new FullQualifiedName(targetEntityType), globalSchemes);
                EdmNavigationProperty property = type.getNavigationProperty(navigationProp);
                return property;
            }
        } catch (Exception e) {
            log.log(Level.ERROR, e.getMessage());
            return null;
        }

    }


    /**
     * The path must be non-null, or contains throws NullPointerException.
     */
    public static boolean isComposed(String path) {
        return path.contains("/");
    }


    /**
     * "A/B/C" gives "C". Because split drops trailing empty strings, "A/" gives "A".
     */
    public static String getNavigationPropType(String path) {
        if (path.contains("/")) {
            String[] all = path.split("/");
            return all[all.length - 1];
        } else {
            return path;
        }
    }

     /**
      * Middle segments are ignored, so "A/B/C" gives "A", and a path without "/" is returned
      * whole.
      */
     private static String getTargetEntityType(String path) {
        if (path.contains("/")) {
            String[] all = path.split("/");
            String fullName = all[0];
            return fullName;
        } else {
            return path;
        }
    }

    /**
     * Unbound functions are skipped. A bound function matches only when its binding parameter type
     * equals the entity type's full qualified name exactly. Results follow schema order, then
     * declaration order.
     */
    public static List<EdmFunction> getFunctionsThatApplyTo(EdmEntityType entityType, Collection<EdmSchema> globalSchemes) {
        List<EdmFunction> functions = new ArrayList<>();
        for (EdmSchema schema : globalSchemes) {
            for (EdmFunction function : schema.getFunctions()) {
                if (function.isBound()) {
                    FullQualifiedName name = function.getBindingParameterTypeFqn();
                    if (name.equals(entityType.getFullQualifiedName())) {
                        functions.add(function);
                    }
                }
            }
        }
        return functions;
    }

    /**
     * Same matching rules as for functions, applied to each schema's actions.
     */
    public static List<EdmAction> getActionsThatApplyTo(EdmEntityType entityType, Collection<EdmSchema> globalSchemes) {
        List<EdmAction> functions = new ArrayList<>();
        for (EdmSchema schema : globalSchemes) {
            for (EdmAction function : schema.getActions()) {
                if (function.isBound()) {
                    FullQualifiedName name = function.getBindingParameterTypeFqn();
                    if (name.equals(entityType.getFullQualifiedName())) {
                        functions.add(function);
                    }
                }
            }
        }
        return functions;
    }

}
