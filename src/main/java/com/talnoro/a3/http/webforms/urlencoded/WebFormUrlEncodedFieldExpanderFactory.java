/*
 * Creates the URL-encoded form expander and its properties editor, and names the two properties
 * that the expander reads and writes. Its constants tie together the template type, the schema
 * type, the "FormData" root and the free-name "elementName" entry that the fixed schema source and
 * the expander both use.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;

public class WebFormUrlEncodedFieldExpanderFactory extends AbstractFieldExpanderFactory{

    /**
     * One string serves as template type, formatter id, expander id and content recognition id.
     */
    public static final String TEMPLATE_TYPE = "form_urlencoded";
    public static final String NODE_FORMATTER_ID = TEMPLATE_TYPE;
    public static final String FIELD_EXPANDER_ID = TEMPLATE_TYPE;
    public static final String RESOURCE_FILE_EXTENSION = "form";
    public static final String CONTENT_RECOGNITION_ID = TEMPLATE_TYPE;
    static final String ROOT_NAME = "FormData";
    public static final String FORMAT_NAME = GHMessages.WebFormUrlEncodedFieldExpanderFactory_format;
    /**
     * Has to match the "elementName" literal that the expander's occurrence override checks.
     */
    public static final String ASSOCDEF_PARAM_NAME_DEFAULT = "elementName";
    static final String ASSOCDEF_PARAM_VALUE_DEFAULT = "value";
    public static final SchemaType SCHEMA_TYPE = new SchemaType(TEMPLATE_TYPE, FORMAT_NAME);
    public static final SchemaTypeDescriptor SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor(FORMAT_NAME, "com/talnoro/ghTester/images/server_earth.png", GHMessages.WebFormUrlEncodedFieldExpanderFactory_formatDescription, SchemaTypeDescriptor.SchemaCategory.Web);


    @Override
    public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties fieldExpanderProps) {
        return new WebFormUrlEncodedFieldExpander(fieldExpanderProps);
    }

    @Override
    public IFieldExpanderPropertiesEditor createEditor() {
        return new WebFormUrlEncodedFieldExpanderPropertiesEditor();
    }

    @Override
    public String[] getPropertyNames(boolean forDeserializtion) {
        // The same two names are returned whatever the flag says.
        return new String[] { "charset_property", "inline_charset_field_property"};
    }

}
