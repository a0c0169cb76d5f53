/*
 * Builds a schema for URL-encoded form bodies from config, and writes that config back from form
 * data. Each "root" child becomes one definition whose children are its "element" entries, each
 * carrying optional and repeating flags. If allowAdditional is set, a general form-data child is
 * added as well. The roots are read once in the constructor, and refreshSchema rebuilds the schema
 * from them on each call. saveState writes the same root and element layout that the constructor
 * and refreshSchema read, so form data saved with it can later be loaded as a source.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.config.Config;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.rest.sync.model.FormParameter;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;

import java.util.Collection;
import java.util.Map;

public class WebFormUrlEncodedSchemaSource extends AbstractSchemaSource {
    private static final String ELEMENT_ROOT = "root";
	private static final String ATTRIBUTE_ID = "id";
	private static final String ELEMENT_ELEMENT = "element";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_OPTIONAL = "optional";
	private static final String ATTRIBUTE_REPEATING = "repeating";
	private static final String ALLOW_ADDITIONAL = "allowAdditional";

	private final Collection<Config> roots;

    public WebFormUrlEncodedSchemaSource(Config config) {
        super(config);

        roots = config.getChildrenCalled(ELEMENT_ROOT);
    }

    @Override
    public SchemaType getType() {
        return WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE;
    }

    @Override
    protected Schema refreshSchema(SchemaWarningHandler handler) throws Exception {
        Schema schema = WebFormUrlEncodedFixedSchemaSource.createSchema(getID());
        for (Config root : roots) {
            Definition def = WebFormUrlEncodedFixedSchemaSource.createDefinition();
            def.setID(root.getString(ATTRIBUTE_ID));
            // minChild counts the non-optional elements and maxChild counts all of them. If any
            // element repeats, -1 is set in place of the count. For example, a (required), b
            // (optional) and c (required, repeating) give min 2 and max -1; without the repeat on
            // c, max would be 3.
            boolean repeating = false;
            int minChild = 0;
            int maxChild = 0;
            for (Config element : root.getChildrenCalled(ELEMENT_ELEMENT)) {
                boolean optional = element.getBoolean(ATTRIBUTE_OPTIONAL, false);
                boolean repeat = element.getBoolean(ATTRIBUTE_REPEATING, false);
                if (repeat) {
                    repeating = true;
                }
                def.addChild(WebFormUrlEncodedFixedSchemaSource.createAssocDef(element.getString(ATTRIBUTE_NAME), optional, repeat));
                maxChild++;
                if (!optional) {
                    minChild++;
                }
            }
            // The additional form-data child is added after the loop, so it does not change
            // minChild or maxChild.
            if (root.getBoolean(ALLOW_ADDITIONAL, false)) {
                def.addChild(WebFormUrlEncodedFixedSchemaSource.createFormDataAssocDef());
            }
            def.setMinChild(minChild);
            def.setMaxChild(repeating ? -1 : maxChild);
            WebFormUrlEncodedFixedSchemaSource.addRoot(schema, def);
        }
        return schema;
    }

	/**
	 * Adds one root per map entry, using the map key as its id. optional and repeating are written
	 * only when true, which matches the false defaults read in refreshSchema. An element is marked
	 * repeating only when its collection format is exactly "multi". Elements are created from the
	 * outer config but attached to their root, and the config passed in is returned after being
	 * filled.
	 */
	public static Config saveState(Config config, Map<String, FormData> roots) {
		for (Map.Entry<String, FormData> entry : roots.entrySet()) {
			Config root = config.createNew(ELEMENT_ROOT);
			root.set(ATTRIBUTE_ID, entry.getKey());
			FormData formData = entry.getValue();
			root.set(ALLOW_ADDITIONAL, formData.allowsAdditional());
			for (FormParameter param : formData.getParameters()) {
				Config element = config.createNew(ELEMENT_ELEMENT);
				element.set(ATTRIBUTE_NAME, param.getName());
				if (!param.isRequired()) {
					element.set(ATTRIBUTE_OPTIONAL, true);
				}
				if ("multi".equals(param.getCollectionFormat())) {
					element.set(ATTRIBUTE_REPEATING, true);
				}
				root.addChild(element);
			}
			config.addChild(root);
		}
		return config;
	}
}
