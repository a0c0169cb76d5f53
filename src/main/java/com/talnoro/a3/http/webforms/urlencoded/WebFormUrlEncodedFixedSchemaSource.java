/*
 * Builds the form schema in code: a "FormData" definition with one free-name, zero-or-more string
 * entry named "elementName", so any name/value pair fits it. The static helpers build the schema,
 * definitions and entries, and can also produce fixed-name entries with chosen optional and
 * repeating flags.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.ghTester.schema.wizard.selection.project.SchemaNodeFactory;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.type.NativeTypes;

import java.net.URL;

/**
 * Generates the fixed schema for URL-encoded form data.
 */
public class WebFormUrlEncodedFixedSchemaSource extends FixedSchemaSource {
    
    public static final String CONTENT_TYPE_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    
    /**
     * Its name is not fixed, so each form pair supplies its own name; -1 as the maximum is the
     * value createAssocDef uses for a repeating field.
     */
    public static AssocDef createFormDataAssocDef() {
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setNoEmptyNames(true);
        ad.setNameFixed(false);
        ad.setIDFixed(true);
        ad.setMinOccurs(0);
        ad.setMaxOccurs(-1);
        ad.setDefaultOccurs(1);
        ad.setName(WebFormUrlEncodedFieldExpanderFactory.ASSOCDEF_PARAM_NAME_DEFAULT);
        ad.setValue(WebFormUrlEncodedFieldExpanderFactory.ASSOCDEF_PARAM_VALUE_DEFAULT);
        ad.setID("#" + NativeTypes.STRING.getInstance().getName());
        return ad;
    }
    
    /**
     * For example, optional and not repeating gives 0 to 1 occurrences, which the expander treats
     * as an optional field.
     */
    static AssocDef createAssocDef(final String name, final boolean optional, final boolean repeating) {
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setNoEmptyNames(true);
        ad.setNameFixed(true);
        ad.setIDFixed(true);
        ad.setMinOccurs(optional ? 0 : 1);
        ad.setMaxOccurs(repeating ? -1 : 1);
        ad.setDefaultOccurs(1);
        ad.setName(name);
        ad.setID("#" + NativeTypes.STRING.getInstance().getName());
        return ad;
    }
    
    /**
     * The root refers to the definition by ID, so the ID must be set before this is called.
     */
    public static void addRoot(final Schema schema, final Definition def) {
        schema.getDefinitions().addChild(def);
        schema.getRoots().addChild(SchemaElementFactory.createRoot(def.getID()));
    }
    
    public static Definition createDefinition() {
        Definition def = SchemaElementFactory.createDefinition();
        def.setName(WebFormUrlEncodedFieldExpanderFactory.ROOT_NAME);
        def.setNameFixed(true);
        return def;
    }
    
    public static Schema createSchema(final String id){
        Schema schema = SchemaElementFactory.createSchema();
        schema.setName(id);
        // Adds the string scalar that the entries' "#"-prefixed type IDs refer to.
        schema.getScalars().addChild(SchemaElementFactory.createScalar("#String", "#String"));
        return schema;
    }
    
    public WebFormUrlEncodedFixedSchemaSource() {
        super(WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE);
        groupingPath = SchemaNodeFactory.INTERNAL_SCHEMA_PATH;
    }

    @Override
    protected URL getURL() {
        // There is no backing file, because refreshSchema builds the schema in code.
        throw new AssertionError();
    }

    @Override
    public Schema refreshSchema(SchemaWarningHandler handler) throws Exception {
        
        // Each call builds a new schema whose name is this source's ID.
        Schema schema = createSchema(getID());
        Definition def = createDefinition();
        def.setID(WebFormUrlEncodedFieldExpanderFactory.ROOT_NAME);
        def.setMinChild(0);
        def.setMaxChild(-1);
        def.addChild(createFormDataAssocDef());
        addRoot(schema, def);
        return schema;
    }
}
