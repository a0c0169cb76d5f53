// Stand-in for the host product's field expander factory base.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** A factory whose expanders have, unless overridden, no editor and no saved properties. */
public abstract class AbstractFieldExpanderFactory implements IFieldExpanderFactory {

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		return null;
	}

	@Override
	public String[] getPropertyNames(boolean forDeserialization) {
		return new String[0];
	}

	@Override
	public void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties properties) {
		// the properties apply to every field as they are
	}
}
