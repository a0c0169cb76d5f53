/*
 * Recognises locations ending in swagger.json and turns them into editable resources by handing a
 * new SwaggerResourceFactory, the project and the location to
 * SyncedServiceComponentDefinition.setLocation.
 */
package com.talnoro.http.swagger;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class SwaggerResourceLocationRecognition implements EditableResourceLocationRecognition {
    public static final String CONVENTIONAL_SWAGGER_FILENAME = "swagger.json";

    @Override
    public boolean isSupportedLocation(String location){
        // A plain case-sensitive suffix match: any path ending in swagger.json qualifies, while
        // null or a name such as swagger.yaml does not.
        if(location != null && location.endsWith(CONVENTIONAL_SWAGGER_FILENAME)){
            return true;
        }
        return false;
    }

    @Override
    public EditableResource buildResource(Project project, String location){
        return SyncedServiceComponentDefinition.setLocation(new SwaggerResourceFactory(),project,location);
    }
}
