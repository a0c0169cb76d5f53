/*
 * Registers one REST resource as a service component logical item. It creates the definition,
 * copies the description and documentation link, and adds the item under its parent's service
 * component item, using the resource's own name.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;

public class RestApiResourceTransformer extends RestApiTransformer<RestApiResource> {

	/**
	 * Serves as both the item's own type and its parent's type, and operations look up their
	 * parent under this same type.
	 */
	private static final String LOGICAL_TYPE = "service_component_resource";
	
	public RestApiResourceTransformer(String syncSourceId,
			SyncSourceParserContext context,
			SyncResults results) {
		super(syncSourceId, context, results);
	}
	
	@Override
	public void transform(final RestApiResource resource) {
		ServiceComponentDefinition serviceCompDef = (ServiceComponentDefinition) getContext().createResource(LOGICAL_TYPE);
		
		applyDocumentation(resource, serviceCompDef);
		
		addLogical(resource, resource.getName(), LOGICAL_TYPE, serviceCompDef, LOGICAL_TYPE);
	}
}
