/*
 * Registers RAML definitions as a synced service component type, identified by "raml_definition".
 * It is described by the resource's default name and tied to the raml extension.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentFactory;

import java.util.Collections;
import java.util.List;

public class RamlResourceFactory extends SyncedServiceComponentFactory {

	/**
	 * Public so that other code can refer to this resource type by the same string.
	 */
	public static final String RESOURCE_TYPE = "raml_definition";

	@Override
	public String getType() {
		return RESOURCE_TYPE;
	}

	@Override
	public String getDisplayDescription(SyncedServiceComponentDefinition resource) {
		return getDefaultName(resource);
	}

	@Override
	public List<String> getSyncResourceExtensions() {
		return Collections.singletonList("raml");
	}

}
