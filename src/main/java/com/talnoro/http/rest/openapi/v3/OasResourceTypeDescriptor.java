package com.talnoro.http.rest.openapi.v3;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.http.nls.GHMessages;

/**
 * Supplies the fixed display strings for the OpenAPI resource type: a literal group name,
 * localised labels from GHMessages and a classpath icon path. The title text reuses the display
 * type, so changing one changes both.
 */
public class OasResourceTypeDescriptor implements EditableResourceTypeDescriptor {

    @Override
    public String getGroupName() {
        return "External Resources";
    }

    @Override
    public String getDisplayType() {
        return GHMessages.OasResourceTypeDescriptor_displayType;
    }

    @Override
    public String getDisplayTypeForTitle() {
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.OasResourceTypeDescriptor_newItemText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.OasResourceTypeDescriptor_displayDescription;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/http/oai16.png";
    }

}
