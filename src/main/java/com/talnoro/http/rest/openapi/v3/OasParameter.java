package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.swagger.sync.OperationParser.SwaggerParameter;
import com.talnoro.type.Type;

/**
 * A plain parameter of an OpenAPI 3 document (a security scheme's API key, a form or query
 * parameter): the Swagger parameter holder without an environment tag.
 */
public class OasParameter extends SwaggerParameter {

    public OasParameter(final String name, final Type type, final String defaultValue, final String description, final boolean required) {
        super(name, type, defaultValue, required, description, null);
    }
}
