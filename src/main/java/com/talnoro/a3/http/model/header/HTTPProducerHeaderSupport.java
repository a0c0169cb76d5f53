/*
 * Producer header support: the properties of AbstractProducerHeaderSupport plus the url, method
 * and redirect properties required to form a producer message.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.utils.http.HTTPMethod;

/**
 * Extends the producer header support to provide the properties required to form
 * a producer message.
 */
final class HTTPProducerHeaderSupport extends AbstractProducerHeaderSupport {

	@Override
	public Object get(Message root, String properyKey) {
		// Properties the base class resolves take precedence; only a null result falls through to
		// the HTTP-specific keys below.
		Object ret = super.get(root, properyKey);
		if (ret != null) {
			return ret;
		}

		// A "httpTransport" field marks the older layout, whose settings sit inside that nested
		// message under different field names.
		MessageField transportField = root.get("httpTransport");
		boolean isV1 = false;
		if (transportField != null) {
			isV1 = true;
			root = (Message) transportField.getValue();
		}

		if ("url".equals(properyKey)) {
			String configProp = isV1 ? "resourceURL" : "URL";
			return getValue(root, configProp, null);
		}
		else if ("method".equals(properyKey)) {
			String configProp = isV1 ? "method" : "Method";
			// Both a missing method field and an unrecognised name fall back to POST.
			return HTTPMethod.valueOf((String) getValue(root, configProp, HTTPMethod.POST.toString()), HTTPMethod.POST);
		}
		else if ("redirect".equals(properyKey)) {
			Message detailsChild = getMessageChild(root, "httpDetails");

			if (detailsChild != null) {
				// Without an "httpDetails" child the default redirect setting is returned rather
				// than null.
				return getValue(detailsChild, "followRedirects", HTTPHeaderDefaults.getDefaultRedirect());
			} else {
				return HTTPHeaderDefaults.getDefaultRedirect();
			}
		}

		return null;
	}

	@Override
	public boolean set(Message root, String properyKey, Object value) {
		if (super.set(root, properyKey, value)) {
			return true;
		}

		// Setters write only the newer field names; a value of the wrong type is not handled and
		// yields false.
		if ("url".equals(properyKey) && value instanceof String) {
			root.getChild("URL").setValue(value);
			return true;
		}
		else if ("method".equals(properyKey) && value instanceof HTTPMethod) {
			root.getChild("Method").setValue(((HTTPMethod) value).name());
			return true;
		}
		else if ("redirect".equals(properyKey) && value instanceof Boolean) {
        	Message detailsChild = getMessageChild(root, "httpDetails");
			if (detailsChild == null) {
				return false;
			}
			detailsChild.getChild("followRedirects").setValue(value);
			return true;
		}

		return false;
	}
}
