/*
 * API key scheme that reuses the tagged header, query and cookie handling of its parent and adds a
 * location used only to label the configuration request.
 */
package com.talnoro.http.rest.sync.security;

import java.util.function.UnaryOperator;

public class ApiKeySecurity extends DefaultSecurity {

    /**
     * The location of where the API key will be placed.
     */
    public static enum Location {

        /**
         * The API key will be contained in a http header of a request. 
         */
        HEADER,
        
        /**
         * The API key will be contained in the query string of a request.
         */
        QUERY,
        
        /**
         * The API key will be contained within a cookie of a request.
         */
        COOKIE
    }

    private final ApiKeySecurity.Location location;

    public ApiKeySecurity(String name, UnaryOperator<String> tagNameFunction, Location location) {
        // The parent's type is null here because createConfigurationRequest is overridden to
        // supply a type derived from the location instead.
        super(name, tagNameFunction, null);
        this.location = location;
    }

    @Override
    public SecuritySchemeConfigurationRequest createConfigurationRequest() {
        return new ApiKeyConfigurationRequest(getName(), getTypeString(), getParameters());
    }

    private String getTypeString() {
        switch (location) {
        case HEADER:
            return "API key in header";
        case QUERY:
            return "API key in query";
        case COOKIE:
            return "API key in cookie";
        default:
            // Every current constant has a case, so this only fires for a constant without one.
            throw new IllegalStateException();
        }
    }
}
