/*
 * Creates DIME field expanders. DIME expansion has no properties of its own, so there is no editor.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;

public class DIMEFieldExpanderFactory extends AbstractFieldExpanderFactory {

	@Override
	public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
		return new DIMEFieldExpander(properties);
	}
}
