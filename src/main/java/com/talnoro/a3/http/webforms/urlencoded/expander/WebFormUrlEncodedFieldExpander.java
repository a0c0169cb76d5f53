/*
 * Web-form field expander for URL-encoded bodies that reuses the shared expander logic and
 * supplies its own node processor.
 */
package com.talnoro.a3.http.webforms.urlencoded.expander;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.http.webforms.WebFormFieldExpander;
import com.talnoro.a3.http.webforms.WebFormNodeProcessor;

class WebFormUrlEncodedFieldExpander extends WebFormFieldExpander {

	WebFormUrlEncodedFieldExpander(FieldExpanderProperties properties) {
		super(properties);
	}

	@Override
	protected WebFormNodeProcessor getWebFormNodeProcessor() {
		// Builds a new processor on each call, and that processor ignores the properties.
		return new WebFormUrlEncodedNodeProcessor(m_properties);
	}
	
}
