/*
 * Wraps a swagger OpenAPI parameter and answers the Parameter model's questions from it on each
 * call, holding no other state. The type comes from the schema's type and format via
 * SwaggerTypeMapper; content-based parameters and those without a schema are both treated as
 * string. The default value is picked from the example sources in priority order and rendered
 * through that type. The description falls back from the parameter to its schema.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.Parameter;
import com.talnoro.http.swagger.sync.SwaggerTypeMapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Preconditions;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;

/**
 * Adaptor which adapts from a {@link io.swagger.v3.oas.models.parameters.Parameter} to the
 * {@link Parameter} model type.
 */
public class OasParameterAdapter implements Parameter {

    private final io.swagger.v3.oas.models.parameters.Parameter param;

    public OasParameterAdapter(final io.swagger.v3.oas.models.parameters.Parameter param) {
        super();
        // Rejects null up front so every getter can dereference param without checks.
        Preconditions.checkNotNull(param);
        this.param = param;
    }

    @Override
    public String getName() {
        return param.getName();
    }

    @Override
    public Type getType() {
        final Schema schema = param.getSchema();

        if (schema != null) {
            return getTypeFromSchema(schema);
        } else if (param.getContent() != null) {
            return getTypeFromContent(param.getContent());
        } else {
            return NativeTypes.STRING.getInstance();
        }
    }

    private Type getTypeFromSchema(final Schema schema) {
        return SwaggerTypeMapper.getTypeFor(schema.getType(), schema.getFormat());
    }

    private Type getTypeFromContent(final Content content) {
        // TODO Map from parameter type to GH type
        return NativeTypes.STRING.getInstance();
    }

    @Override
    public String getDefaultValue() {
        // Priority is the parameter's own example, then the first value the examples map iterates,
        // then the schema's example. An Example entry whose value is null leaves example null, so
        // the schema's example is used next.
        Object example = param.getExample();
        final Map<String, Example> examples = param.getExamples();
        if (example == null && examples != null && !examples.isEmpty()) {
            final Example first = examples.values().iterator().next();
            example = first != null ? first.getValue() : null;
        }
        if (example == null && param.getSchema() != null) {
            example = param.getSchema().getExample();
        }

        if (example != null) {
            // The example object is rendered as text through the same type getType resolves, so a
            // schema-typed parameter formats its default by that type.
            return getType().toString(example);
        }
        return null;
    }

    @Override
    public boolean isRequired() {
        // getRequired returns a Boolean that may be null, and null counts as not required.
        return Boolean.TRUE.equals(param.getRequired());
    }

    @Override
    public EnvironmentProperty getTag() {
        return null;
    }

    @Override
    public String getDescription() {
        // A blank parameter description is treated as absent, so the schema's description is used
        // instead.
        if (!StringUtils.isBlankOrNull(param.getDescription())) {
            return param.getDescription();
        }
        if (param.getSchema() != null) {
            return param.getSchema().getDescription();
        }
        return null;
    }

}
