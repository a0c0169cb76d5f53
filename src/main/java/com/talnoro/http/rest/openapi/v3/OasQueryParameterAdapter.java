/*
 * Exposes a swagger QueryParameter through the OasParameterAdapter getters and marks it as a query
 * parameter that is always sent as a name=value pair.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.rest.sync.model.QueryParameter;

/**
 * Adaptor for {@link io.swagger.v3.oas.models.parameters.QueryParameter} instances.
 */
final class OasQueryParameterAdapter extends OasParameterAdapter implements QueryParameter {

    public OasQueryParameterAdapter(final io.swagger.v3.oas.models.parameters.QueryParameter query) {
        super(query);
    }

    @Override
    public boolean isNameValuePair() {
        return true;
    }

}
