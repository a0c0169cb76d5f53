/*
 * Recognises resource locations that end in .raml. It turns such a location into a synced service
 * definition built from a new RamlResourceFactory.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class RamlResourceLocationRecognition implements EditableResourceLocationRecognition {

	@Override
	public boolean isSupportedLocation(String resourceLocation) {
		// The suffix test is case-sensitive, so "api.RAML" is not supported, unlike the check in
		// RamlRecogniser. Null is rejected.
		if (resourceLocation != null && resourceLocation.endsWith(".raml")) {
			return true;
		}
		return false;
	}

	@Override
	public EditableResource buildResource(Project p, String resourceLocation) {
		return SyncedServiceComponentDefinition.setLocation(new RamlResourceFactory(), p, resourceLocation);
	}

}
