package com.talnoro.http.rest.raml;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.FormParameter;
import com.talnoro.type.Type;

import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

/**
 * Form parameter built from one property of a RAML form body; it never carries an environment tag.
 */
public class RamlFormParameter implements FormParameter {
    private final Type type;
    private final String name;
    private final String defaultValue;
    private final Boolean required;
    private final String collectionFormat;
    private final String description;

    public RamlFormParameter(TypeDeclaration ramlType) {
        name =  ramlType.name();
        type = RamlUtils.getTypeFor(ramlType);
        defaultValue = ramlType.defaultValue();
        description = RamlUtils.getString(ramlType.description());
        required = ramlType.required();
        // Array properties are sent as repeated name=value pairs ("multi"); any other type has no
        // collection format.
        collectionFormat = ramlType instanceof ArrayTypeDeclaration ? "multi" : null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean isRequired() {
        // Unboxes the Boolean from the RAML declaration, so a null required flag would throw here.
        return required;
    }

    @Override
    public String getCollectionFormat() {
        return collectionFormat;
    }

    @Override
    public EnvironmentProperty getTag() {
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
