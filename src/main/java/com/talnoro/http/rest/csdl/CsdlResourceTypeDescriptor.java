/*
 * Supplies the fixed group, labels and icon for the CSDL resource type. Display strings come from
 * the GHMessages bundle, while the group name and icon path are written in directly.
 */
package com.talnoro.http.rest.csdl;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.http.nls.GHMessages;

public class CsdlResourceTypeDescriptor implements EditableResourceTypeDescriptor {

  @Override
  public String getGroupName() {
    return "External Resources";
  }

  @Override
  public String getDisplayType() {
    return GHMessages.CsdlResourceTypeDescriptor_0;
  }

  @Override
  public String getDisplayTypeForTitle() {
    // The title reuses the plain display type, so the two always match.
    return getDisplayType();
  }

  @Override
  public String getNewItemText() {
    return GHMessages.CsdlResourceTypeDescriptor_1;
  }

  @Override
  public String getDisplayDescription() {
    return GHMessages.CsdlResourceTypeDescriptor_2;
  }

  @Override
  public String getIconURL() {
    return "com/talnoro/ghTester/http/ODataLogo-16.png"; //$NON-NLS-1$
  }

}
