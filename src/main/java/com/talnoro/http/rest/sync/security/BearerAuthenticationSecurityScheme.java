/*
 * Bearer token scheme that adds an Authorization header to a copy of each operation; the header's
 * default value refers to an environment tag holding the token.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.Parameter;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.tags.TagUtils;

import java.text.MessageFormat;
import java.util.function.UnaryOperator;

public class BearerAuthenticationSecurityScheme extends AbstractSecurityScheme {
    private static final String AUTHORIZATION = "Authorization";

    private final UnaryOperator<String> tagNameFunction;

    public BearerAuthenticationSecurityScheme(String name, UnaryOperator<String> tagNameFunction) {
        super(name);
        this.tagNameFunction = tagNameFunction;
    }

    @Override
    public RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
        String tagName = getTagName();

        Parameter.Builder header = Parameter.Builder.newStringParemeter(AUTHORIZATION);
        header.defaultValue(MessageFormat.format("bearer {0}", TagUtils.asTagReference(tagName)));
        header.tag(new EnvironmentProperty(tagName, "", ""));

        // The original operation is left unchanged; only the shallow copy receives the header.
        RestApiOperationNode copy = operation.createShallowCopy(operation.getKey());

        copy.addHeader(header.build());

        return copy;
    }

    protected String getTagName() {
        // For a scheme named jwt the function receives jwt/Authorization, and any percent sign in
        // its result becomes an underscore. BearerConfigurationRequest reads and writes the token
        // under this same name.
        return tagNameFunction.apply(super.getName() + "/" + AUTHORIZATION).replaceAll("%", "_");
    }

    @Override
    public SecuritySchemeConfigurationRequest createConfigurationRequest() {
        return new BearerConfigurationRequest(this);
    }
}
