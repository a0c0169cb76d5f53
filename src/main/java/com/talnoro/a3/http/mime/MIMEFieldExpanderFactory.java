/*
 * Creates MIME field expanders and their properties editor. It declares "smime_config" as the only
 * property name, whatever the deserialization flag says.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

public class MIMEFieldExpanderFactory extends AbstractFieldExpanderFactory {

	@Override
	public IFieldExpander createFieldExpanderInstance( FieldExpanderProperties properties ) {
		// Each call returns a new expander bound to the given properties.
		return new MIMEFieldExpander(properties);
	}
	
	@Override
    public String[] getPropertyNames(boolean forDeserializtion) {
        return new String[] { "smime_config" };
    }

	@Override
	public IFieldExpanderPropertiesEditor createEditor() {
		return new MIMEFieldExpanderPropertiesEditor();
	}

}
