/*
 * Query parameter model whose name, type, default, description and required flag are held by
 * OasParameter; it always reports itself as a name=value pair.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.rest.sync.model.QueryParameter;
import com.talnoro.type.Type;

/**
 * Query parameter implementing the {@link QueryParameter} interface.
 */
public class OasQueryParameter extends OasParameter implements QueryParameter {

    public OasQueryParameter(final String name, final Type type, final String defaultValue, final String description, final boolean required) {
        super(name, type, defaultValue, description, required);
    }

    @Override
    public boolean isNameValuePair() {
        return true;
    }
}
