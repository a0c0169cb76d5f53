/*
 * Base for security schemes that stores the scheme name and by default leaves operations and
 * servers untouched; subclasses override only the steps their scheme changes.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiServerNode;

abstract class AbstractSecurityScheme implements RestApiSecurityScheme {

    private final String name;

    public AbstractSecurityScheme(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RestApiOperationNode applyToOperation(RestApiOperationNode operation) {
        // Returns the same instance, not a copy.
        return operation;
    }


    @Override
    public RestApiServerNode  applyToServer(RestApiServerNode server) {
        return server;
    }
}
