/*
 * Factory that the field-expander framework uses to obtain the multipart encoding editor and new
 * expander instances; it lists only the encoding property name and leaves default and per-node
 * properties unchanged.
 */
package com.talnoro.a3.http.webforms.multipart.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

/**
 * A factory for creating instances of {@link WebFormMultipartFieldExpander}.
 */
public class WebFormMultipartFieldExpanderFactory implements IFieldExpanderFactory {

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		return new WebFormMultipartFieldExpanderPropertiesEditor();
	}

	@Override
	public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
		return new WebFormMultipartFieldExpander(properties);
	}

	@Override
	public String[] getPropertyNames() {
		// The editor reads and writes this same key, so renaming it on one side alone would lose
		// the chosen encoding.
		return new String[] { WebFormMultipartFieldExpander.WEBFORM_ENCODING_PREF };
	}

	/**
	 * Empty: nothing is seeded, so when the key is absent the editor falls back to ISO-8859-1.
	 */
	@Override
	public void updateDefaultProperties(FieldExpanderProperties properties) {
	}

	@Override
	public void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties properties) {
	}

}
