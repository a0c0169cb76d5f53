package com.talnoro.http.rest.openapi.v3;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

/**
 * Accepts a location as an OpenAPI resource purely by its .json or .yaml suffix. It builds the
 * resource by setting that location on a definition created from a new OasResourceFactory within
 * the project.
 */
public class OasResourceLocationRecognition implements EditableResourceLocationRecognition {

    @Override
    public boolean isSupportedLocation(final String location) {
        if (location == null) {
            return false;
        } else if (location.endsWith(".json") || location.endsWith(".yaml")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public EditableResource buildResource(final Project project, final String location) {
        return SyncedServiceComponentDefinition.setLocation(new OasResourceFactory(), project, location);
    }

}
