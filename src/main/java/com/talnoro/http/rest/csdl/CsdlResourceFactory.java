/*
 * Registers CSDL definitions as a type of synchronisable service component under the key
 * csdl_definition. The type key, the file extensions that sync accepts, the URL setting and the
 * registry type name are all fixed values. CsdlResourceLocationRecognition builds resources with a
 * new instance of this factory.
 */
package com.talnoro.http.rest.csdl;

import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentFactory;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * A resource factory for csdl definitions.
 */
public class CsdlResourceFactory extends SyncedServiceComponentFactory {
  public static final String RESOURCE_TYPE = "csdl_definition"; //$NON-NLS-1$

  @Override
  public String getType() {
    return RESOURCE_TYPE;
  }

  @Override
  public String getDisplayDescription(SyncedServiceComponentDefinition component) {
    // Passes the csdl.xml filename, shared with CsdlResourceLocationRecognition, as the only name
    // given to getDefaultName.
    return getDefaultName(component, Collections.singleton(CsdlResourceLocationRecognition.CONVENTIONAL_CSDL_FILENAME));
  }

  @Override
  public List<String> getSyncResourceExtensions() {
    // A new list is built on each call, so callers can change it without affecting later calls.
    return Lists.newArrayList(
        "xml",  //$NON-NLS-1$
        "csdl" //$NON-NLS-1$
    );
  }

  @Override
  public boolean getForceURL() {
    return true;
  }

  @Override
  public String getRegistryResourceType() {
    return "csdl";
  }
}
