/*
 * Models the security schemes a Swagger document can declare as three final subclasses of an
 * abstract base that holds the scheme name: basic authentication, an API key with its parameter
 * name and location, and a fallback for unrecognised schemes. The package-private constructor
 * limits further subclasses to this package.
 */
package com.talnoro.http.swagger.sync;

import io.swagger.models.auth.ApiKeyAuthDefinition;
import io.swagger.models.auth.In;

public abstract class SecurityScheme {

    private final String name;

    public static final class BasicAuthenticationScheme extends SecurityScheme {

        public BasicAuthenticationScheme(String name) {
            super(name);
        }

    }

    public static final class APIKeyScheme extends SecurityScheme {

        private final Location location;
        private final String parameterName;

        public enum Location {
            QUERY, HEADER;
        }

        public APIKeyScheme(String name, ApiKeyAuthDefinition apiKeyDef) {
            super(name);
            this.parameterName = apiKeyDef.getName();
            this.location = readLocation(apiKeyDef);
        }

        /**
         * Maps the definition's In value to a Location; any other value, including null, gives a
         * null location, so callers of getLocation must allow for null.
         */
        private Location readLocation(ApiKeyAuthDefinition apiKeyAuthDefinition) {
            if (apiKeyAuthDefinition.getIn() == In.HEADER) {
                return Location.HEADER;
            } else if (apiKeyAuthDefinition.getIn() == In.QUERY) {
                return Location.QUERY;
            }
            return null;
        }

        public Location getLocation() {
            return this.location;
        }

        public String getParameterName() {
            return this.parameterName;
        }

    }

    public static final class UrecognisedScheme extends SecurityScheme {
        public UrecognisedScheme(String name) {
            super(name);
        }
    }

    SecurityScheme(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
