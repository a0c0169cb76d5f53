/*
 * Supplies the fixed schema for application/x-www-form-urlencoded messages by pointing the base
 * schema source at a bundled resource file.
 */
package com.talnoro.a3.http.webforms.urlencoded.schema;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

public class WebFormUrlEncodedSchemaSource extends FixedSchemaSource {
    private static final String WEBFORM_MESSAGE_SCHEMA_FILE = "com/talnoro/a3/http/schema/WebFormUrlEncodedSchema.gsc";
    private static final String PLUGIN_ID = "com.talnoro.http";
    public static final SchemaType WEBFORM_URLENCODED_SCHEMA_TYPE = new SchemaType("application/x-www-form-urlencoded", null);
    
    public WebFormUrlEncodedSchemaSource() {
        // The schema type is fixed at construction, so every instance describes the same form
        // schema.
        super(WEBFORM_URLENCODED_SCHEMA_TYPE);
    }

    /* (non-Javadoc)
     * @see com.talnoro.schema.FixedSchemaSource#getURL()
     */
    @Override
    protected URL getURL() {
        // Resolves the schema file as a resource of the plugin named by PLUGIN_ID, through
        // GeneralUtils.
        return GeneralUtils.getResourceURL(PLUGIN_ID, WEBFORM_MESSAGE_SCHEMA_FILE);
    }
    
}
