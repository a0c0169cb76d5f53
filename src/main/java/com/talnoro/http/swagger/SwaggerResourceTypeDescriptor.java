/*
 * Supplies the fixed display data for the Swagger resource type: its group, localised type name,
 * new-item text and description, and a classpath icon path.
 */
package com.talnoro.http.swagger;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.http.nls.GHMessages;

public class SwaggerResourceTypeDescriptor implements EditableResourceTypeDescriptor {

    @Override
    public String getGroupName(){
        return "External Resources";
    }

    @Override
    public String getDisplayType(){
        return GHMessages.SwaggerResourceTypeDescriptor_0;
    }

    @Override
    public String getDisplayTypeForTitle(){
        // The title form reuses the plain display type, so one message serves both.
        return getDisplayType();
    }

    @Override
    public String getNewItemText(){
        return GHMessages.SwaggerResourceTypeDescriptor_1;
    }

    @Override
    public String getDisplayDescription(){
        return GHMessages.SwaggerResourceTypeDescriptor_2;
    }

    @Override
    public String getIconURL(){
        return "com/talnoro/ghTester/http/swagger16.png";
    }
}
