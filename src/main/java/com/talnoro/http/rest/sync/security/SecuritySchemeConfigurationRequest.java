/*
 * Base for per-scheme configuration requests that accumulates the ids of the resources the scheme
 * applies to; duplicate ids collapse in the set.
 */
package com.talnoro.http.rest.sync.security;

import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class SecuritySchemeConfigurationRequest implements ConfigurationRequest {

    private final Set<String> ids = new HashSet<>();

    public void addIds(Collection<String> ids) {
        this.ids.addAll(ids);
    }
    
    protected Set<String> getIds() {
        return ids;
    }
}
