/*
 * Identifies OpenAPI 3 resources to the synced service component framework by the type key
 * "openapi_definition". It offers json and yaml as sync file extensions and uses the default
 * component name as the display description.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentFactory;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * {@link SyncedServiceComponentFactory} implementation responsible for creating OAS 3.x.x resources.
 */
public class OasResourceFactory extends SyncedServiceComponentFactory {

    public static final String RESOURCE_TYPE = "openapi_definition";

    @Override
    public String getType() {
        return RESOURCE_TYPE;
    }

    @Override
    public String getDisplayDescription(final SyncedServiceComponentDefinition component) {
        return getDefaultName(component);
    }

    @Override
    public List<String> getSyncResourceExtensions() {
        // A new mutable list is built on each call, so a caller that alters it doesn't affect
        // later results.
        return Lists.newArrayList("json", "yaml");
    }
}
