/*
 * Field expander for multipart web forms that reuses the generic web-form expansion and only
 * supplies a multipart node processor, handing it the expander's properties.
 */
package com.talnoro.a3.http.webforms.multipart.expander;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.http.webforms.WebFormFieldExpander;
import com.talnoro.a3.http.webforms.WebFormNodeProcessor;

class WebFormMultipartFieldExpander extends WebFormFieldExpander {

	/** Property Name to store encoding value */
	static final String WEBFORM_ENCODING_PREF = "webform.multipart.encoding";

	/** Property Name to store decompiled value */
	static final String WEBFORM_ENCODING_DECOMPILED_PREF = "webform.multipart.encoding.decompiled";

	WebFormMultipartFieldExpander(FieldExpanderProperties properties) {
		super(properties);
	}

	@Override
	protected WebFormNodeProcessor getWebFormNodeProcessor() {
		// A new processor is built on each call, so it works from the properties object as it
		// stands at that moment.
		return new WebFormMultipartNodeProcessor(m_properties);
	}
}
