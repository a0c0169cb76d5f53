// Stand-in for the host product's field expander factory.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Builds expanders for fields, an editor for their properties, and names those properties. */
public interface IFieldExpanderFactory {

	IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties);

	/** null when the expander has no properties to edit. */
	IFieldExpanderPropertiesEditor createEditor();

	/** The property keys the host saves with a field. */
	String[] getPropertyNames(boolean forDeserialization);

	/** Lets the factory adjust the properties for the field about to be expanded. */
	void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties properties);
}
