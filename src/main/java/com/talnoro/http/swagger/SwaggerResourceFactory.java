/*
 * Describes the swagger_definition synced service component type: its type key, a display
 * description from getDefaultName given the component and a one-element set holding swagger.json,
 * the json and yaml extensions accepted for sync resources, and the registry resource type.
 */
package com.talnoro.http.swagger;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentFactory;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class SwaggerResourceFactory extends SyncedServiceComponentFactory {

    public static final String RESOURCE_TYPE = "swagger_definition";

    @Override
    public String getType(){
        return RESOURCE_TYPE;
    }

    @Override
    public String getDisplayDescription(SyncedServiceComponentDefinition component){
        return getDefaultName(component, Collections.singleton("swagger.json"));
    }

    @Override
    public List<String> getSyncResourceExtensions(){
        // Each call builds a new mutable list, so a caller that changes it does not affect later
        // calls.
        return Lists.newArrayList("json","yaml");
    }

    @Override
    public String getRegistryResourceType() {
        return "swagger";
    }
}
