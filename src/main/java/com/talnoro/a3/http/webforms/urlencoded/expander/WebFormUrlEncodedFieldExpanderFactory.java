/*
 * Factory for the URL-encoded web-form expander. It keeps no properties of its own, so the
 * property hooks do nothing and each created expander just receives the properties passed in.
 */
package com.talnoro.a3.http.webforms.urlencoded.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

public class WebFormUrlEncodedFieldExpanderFactory implements
		IFieldExpanderFactory {

	@Override
	public void updatePropertiesForNode(MessageFieldNode node,
			FieldExpanderProperties properties) {
		// nop
	}

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		// Returns null, so no properties editor is offered.
		return null;
	}

	@Override
	public IFieldExpander createFieldExpanderInstance(
			FieldExpanderProperties properties) {
		return new WebFormUrlEncodedFieldExpander(properties);
	}

	@Override
	public String[] getPropertyNames() {
		// Returns null rather than an empty array, because there are no named properties.
		return null;
	}

	@Override
	public void updateDefaultProperties(FieldExpanderProperties properties) {
		// nop
	}

}
