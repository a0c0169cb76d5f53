/*
 * Reads and writes the status code and reason phrase of a reply message, letting the producer base
 * class handle a key first. Reads support two message layouts. If the root has an "httpTransport"
 * child, the nested message is used and both values are parsed from its "httpResponse" string.
 * Otherwise the top-level "StatusCode" and "ReasonPhrase" fields are read, falling back to the
 * defaults. Writes always go to the top-level fields and accept only String values.
 */
package com.talnoro.a3.http.model.header;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

/**
 * Extends the producer header support to provide the properties required to form
 * a producer reply message.
 */
final class HTTPReplyHeaderSupport extends AbstractProducerHeaderSupport {

	@Override
	public Object get(Message root, String properyKey) {
		// A non-null result from the base class wins, so only keys it leaves unresolved reach the
		// reply-specific lookups.
		Object ret = super.get(root, properyKey);
		if (ret != null) {
			return ret;
		}

		MessageField transportField = root.getChild("httpTransport");
		boolean isV1 = false;
		if (transportField != null) {
			isV1 = true;
			// From here on, every lookup reads the nested transport message instead of the
			// original root.
			root = (Message) transportField.getValue();
		}

		if ("statCode".equals(properyKey)) {
			if (isV1) {
				return X_getV1StatusCode(root);
			}
			return getValue(root, "StatusCode", HTTPHeaderDefaults.getDefaultStatusCode());
		}
		else if ("reasonPhrase".equals(properyKey)) {
			if (isV1) {
				return X_getV1ReasonPhrase(root);
			}
			return getValue(root, "ReasonPhrase", HTTPHeaderDefaults.getDefaultReasonPhrase());
		}

		// Any other key gives null, so callers cannot tell an unknown key from an unset one.
		return null;
	}

	@Override
	public boolean set(Message root, String properyKey, Object value) {
		if (super.set(root, properyKey, value)) {
			return true;
		}

		// A non-String value falls through and returns false, even for a known key.
		if ("statCode".equals(properyKey) && value instanceof String) {
			root.getChild("StatusCode").setValue(value);
			return true;
		}
		else if ("reasonPhrase".equals(properyKey) && value instanceof String) {
			root.getChild("ReasonPhrase").setValue(value);
			return true;
		}

		return false;
	}

	private Object X_getV1StatusCode(Message root) {
        MessageField responseCodeField = root.get("httpResponse");
        // A missing or non-String field gives null rather than a default.
        if (responseCodeField == null || !(responseCodeField.getValue() instanceof String)) {
        	return null;
        }
        String responseCode = ((String) responseCodeField.getValue()).trim();
		// For "404 Not Found" the text before the first space gives "404". Text with no space is
		// returned whole as the code.
		int index = responseCode.indexOf(' ');
		if (index != -1) {
			return responseCode.substring(0, index);
		}
		return responseCode;
	}

	private Object X_getV1ReasonPhrase(Message root) {
        MessageField responseCodeField = root.get("httpResponse");
        if (responseCodeField == null || !(responseCodeField.getValue() instanceof String)) {
        	return null;
        }
        String responseCode = ((String) responseCodeField.getValue()).trim();
		int index = responseCode.indexOf(' ');
		if (index != -1) {
			// The substring starts after the space, so "404 Not Found" gives "Not Found";
			// no space means no reason phrase.
			return responseCode.substring(index + 1, responseCode.length());
		}
		return null;
	}
}
