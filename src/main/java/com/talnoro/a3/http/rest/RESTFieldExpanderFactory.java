/*
 * Creates REST field expanders, with or without a URL schema model; without one, the expander
 * looks its model up from the schema source on each use. It declares no configurable properties,
 * so it offers no editor and its property updates do nothing.
 */
package com.talnoro.a3.http.rest;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.http.url.schema.model.URLSchemaModel;

public class RESTFieldExpanderFactory implements IFieldExpanderFactory {
	/**
	 * Empty: the expander reads only the root and schema from its properties.
	 */
	private static final String[] PROPERTY_NAMES = new String[] { };

	@Override
	public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties, URLSchemaModel urlSchemaModel) {
		return new RESTFieldExpander(properties, urlSchemaModel);
	}

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		// No extra properties
		return null;
	}

	@Override
	public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
		return createFieldExpanderInstance(properties, null);
	}

	@Override
	public String[] getPropertyNames() {
		return PROPERTY_NAMES;
	}

	@Override
	public void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties properties) {
		// No properties to update
	}

	@Override
	public void updateDefaultProperties(FieldExpanderProperties properties) {
		// No default properties
	}
}
