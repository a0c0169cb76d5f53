package com.talnoro.http.rest.raml;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.Parameter;
import com.talnoro.type.Type;

import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

/**
 * Parameter built from one RAML type declaration (a header, URI or query parameter, or a form
 * property); it never carries an environment tag.
 */
public class RamlParameter implements Parameter {
    private final Type type;
    private final String name;
    private final String defaultValue;
    private final Boolean required;
    private final String description;

    public RamlParameter(TypeDeclaration ramlType) {
        name = ramlType.name();
        type = RamlUtils.getTypeFor(ramlType);
        defaultValue = ramlType.defaultValue();
        description = RamlUtils.getString(ramlType.description());
        required = ramlType.required();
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
        // A declaration without a required flag counts as not required.
        return Boolean.TRUE.equals(required);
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
