/*
 * Recognises locations ending in csdl.xml and turns them into editable resources through a fresh
 * CsdlResourceFactory. isSupportedLocation picks out the matching locations, and buildResource
 * wraps a location.
 */
package com.talnoro.http.rest.csdl;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class CsdlResourceLocationRecognition implements EditableResourceLocationRecognition {
  public static final String CONVENTIONAL_CSDL_FILENAME = "csdl.xml"; //$NON-NLS-1$

  @Override
  public boolean isSupportedLocation(String location) {
    // A plain case-sensitive suffix test, so specs/my-csdl.xml matches while null or CSDL.XML does
    // not.
    if (location != null && location.endsWith(CONVENTIONAL_CSDL_FILENAME)) {
      return true;
    }
    return false;
  }

  @Override
  public EditableResource buildResource(Project project, String location) {
    return SyncedServiceComponentDefinition.setLocation(new CsdlResourceFactory(), project, location);
  }
}
