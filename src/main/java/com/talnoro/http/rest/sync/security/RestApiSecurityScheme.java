/*
 * Contract for a security scheme: it may rewrite operations and servers into new nodes, and it
 * supplies the configuration request used to collect its settings.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiServerNode;

/**
 * Interface defining the security scheme of a REST API.
 */
public interface RestApiSecurityScheme {

    String getName();

    RestApiOperationNode applyToOperation(RestApiOperationNode operation);

    RestApiServerNode applyToServer(RestApiServerNode server);

    SecuritySchemeConfigurationRequest createConfigurationRequest();

    

    /**
     * Scheme for APIs without security: it inherits the no-op apply methods and returns no
     * configuration request, which AuthorizationConfigurationRequest.addRequest skips.
     */
    public static class NoneSecurityScheme extends AbstractSecurityScheme {

        /** singleton instance **/
        public static final NoneSecurityScheme INSTANCE = new NoneSecurityScheme();

        private NoneSecurityScheme() {
            super("NONE");
        }

        @Override
        public SecuritySchemeConfigurationRequest createConfigurationRequest() {
            return null;
        }
    }
}
