/*
 * HTTP authorization scheme that works at server level: it relabels a copy of each server and sets
 * the credentials type of its configurations, while operations pass through unchanged. The
 * configuration request comes from the supplied factory, which is asked for one on every call.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiServerNode;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.http.HTTPCredentials;
import com.google.common.base.Preconditions;

import java.util.function.Supplier;

public class HTTPAuthorizationSecurity extends AbstractSecurityScheme {

    private final HTTPCredentials credType;

    private final Supplier<HttpAuthorizationConfigurationRequest> requestFactory;

    public HTTPAuthorizationSecurity(String name, HTTPCredentials credType, Supplier<HttpAuthorizationConfigurationRequest> requestFactory) {
        super(name);
        this.credType = Preconditions.checkNotNull(credType, "credType must not be null");
        this.requestFactory=Preconditions.checkNotNull(requestFactory, "requestFactory must not be null");
    }

    protected HTTPCredentials getHttpCredentialsType() {
        return credType;
    }

    @Override
    public final RestApiServerNode applyToServer(RestApiServerNode server) {
        // For server key srv and scheme basic, the copy's key is srv:basic.
        String newKey = server.getKey() + ":" + super.getName();
        RestApiServerNode copy = server.createShallowCopy(newKey);

        copy.getConfigurations().forEach(config -> {
            config.setCredentialsType(getHttpCredentialsType());
            String name = config.getName();
            // A name Main becomes Main - basic; an empty name gets no separator, and a null name
            // is treated as empty, so both become basic.
            if (!StringUtils.isBlankOrNull(name)) {
                name += " - ";
            }
            config.setName((name == null ? "" : name) + super.getName());
        });

        return copy;
    }

    @Override
    public final RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
        // Final so subclasses cannot add operation-level changes; the operation is returned as is.
        return super.applyToOperation(operation);
    }

    @Override
    public SecuritySchemeConfigurationRequest createConfigurationRequest() {
        return requestFactory.get();
    }

}
