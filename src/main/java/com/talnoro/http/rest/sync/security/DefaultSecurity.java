/*
 * Security scheme built from header, query and cookie parameters, each stored as a copy whose
 * default value points to an environment tag. Parameters are registered through the add methods.
 * applyToOperation adds all of them to a shallow copy of an operation, and getParameters and
 * createConfigurationRequest expose the same tagged copies for configuration. Tag names come from
 * the supplied function applied to the scheme name and parameter name.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.Parameter;
import com.talnoro.http.rest.sync.model.QueryParameter;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class DefaultSecurity extends AbstractSecurityScheme {

    private final List<Parameter> headers;
    private final List<QueryParameter> queryParamters;
    private final List<Parameter> cookies;

    private final UnaryOperator<String> tagNameFunction;
    /**
     * Passed through unchanged as the configuration request's type; may be null, as ApiKeySecurity
     * passes it.
     */
    private final String type;

    public DefaultSecurity(String name, UnaryOperator<String> tagNameFunction, String type) {
        super(name);
        this.headers = new ArrayList<>();
        this.queryParamters = new ArrayList<>();
        this.cookies = new ArrayList<>();
        this.tagNameFunction = tagNameFunction;
        this.type = type;
    }

    public void addHeader(Parameter header) {
        headers.add(createTaggedParamCopy(header));
    }

    public void addCookie(Parameter cookie) {
        cookies.add(createTaggedParamCopy(cookie));
    }

    public void addQueryParameter(QueryParameter queryParameter) {
        queryParamters.add(createTaggedQueryParamCopy(queryParameter));
    }

    /**
     * Returns a new list with headers first, then query parameters, then cookies; changes to it do
     * not reach the scheme's own lists.
     */
    protected List<Parameter> getParameters() {
        List<Parameter> parameters = new ArrayList<>();
        parameters.addAll(headers);
        parameters.addAll(queryParamters);
        parameters.addAll(cookies);
        return parameters;
    }

    @Override
    public RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
        // The passed operation is not modified; parameters go to the copy in registration order
        // within each kind.
        RestApiOperationNode copy = operation.createShallowCopy(operation.getKey());

        headers.forEach(copy::addHeader);
        cookies.forEach(copy::addCookie);
        queryParamters.forEach(copy::addQueryParameter);

        return copy;
    }

    private QueryParameter createTaggedQueryParamCopy(QueryParameter qp) {
        // The tag name is fixed when the copy is made; all other properties are read from the
        // original parameter on each call.
        String tagName = toTagName(qp);
        return new QueryParameter() {

            @Override
            public boolean isRequired() {
                return qp.isRequired();
            }

            @Override
            public Type getType() {
                return qp.getType();
            }

            @Override
            public EnvironmentProperty getTag() {
                // The tag keeps the original default value and description, so the environment
                // property starts with what the API specified, while the copy's own default
                // becomes a reference to the tag. A new property object is created on every call.
                return new EnvironmentProperty(tagName, qp.getDefaultValue(), qp.getDescription());
            }

            @Override
            public String getName() {
                return qp.getName();
            }

            @Override
            public String getDefaultValue() {
                return TagUtils.asTagReference(tagName);
            }

            @Override
            public boolean isNameValuePair() {
                return qp.isNameValuePair();
            }

            @Override
            public String getDescription() {
                return qp.getDescription();
            }
        };
    }

    private Parameter createTaggedParamCopy(Parameter p) {
        String tagName = toTagName(p);
        return new Parameter() {

            @Override
            public boolean isRequired() {
                return p.isRequired();
            }

            @Override
            public Type getType() {
                return p.getType();
            }

            @Override
            public EnvironmentProperty getTag() {
                return new EnvironmentProperty(tagName, p.getDefaultValue(), p.getDescription());
            }

            @Override
            public String getName() {
                return p.getName();
            }

            @Override
            public String getDefaultValue() {
                return TagUtils.asTagReference(tagName);
            }

            @Override
            public String getDescription() {
                return p.getDescription();
            }
        };
    }

    private String toTagName(Parameter p) {
        // For scheme apiKey and parameter X-Key the function receives apiKey/X-Key.
        return tagNameFunction.apply(super.getName() + "/" + p.getName());
    }

    @Override
    public SecuritySchemeConfigurationRequest createConfigurationRequest() {
        return new TaggedParameterConfigurationRequest(getName(), type, getParameters());
    }
}
