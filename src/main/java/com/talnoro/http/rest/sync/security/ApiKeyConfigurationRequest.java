/*
 * A tagged-parameter configuration request for API key schemes that differs from its parent only
 * in its localized description.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.model.Parameter;

import java.util.Collections;
import java.util.List;

public final class ApiKeyConfigurationRequest extends TaggedParameterConfigurationRequest {

    public ApiKeyConfigurationRequest(String name, String type, List<Parameter> parameters) {
        super(name, type, parameters);
    }

    public ApiKeyConfigurationRequest(String name, String type, Parameter parameter) {
        // Convenience form for a single parameter; the list passed up is an immutable singleton.
        this(name, type, Collections.<Parameter> singletonList(parameter));
    }

    @Override
    public String getDescription() {
        return GHMessages.ApiKeySecurity_configurationRequestDescription;
    }
}
