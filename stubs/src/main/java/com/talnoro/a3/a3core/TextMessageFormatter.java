// Stand-in for the host product's text message formatter body helpers.
package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

/** A text body is a message with one string field, "text". */
public final class TextMessageFormatter {

	public static final String TEXT_FIELD = "text";

	private TextMessageFormatter() {
	}

	public static Message createMessageFromText(String text) {
		Message body = new DefaultMessage();
		body.add(new MessageField(TEXT_FIELD, text, NativeTypes.STRING.getType()));
		return body;
	}

	/** The "text" field's value; "" for an empty body. */
	public static String getTextFromMessageBody(Message body) throws GHException {
		if (body == null || body.isEmpty()) {
			return "";
		}
		MessageField f = body.getChild(TEXT_FIELD);
		if (f == null) {
			throw new GHException("The message body has no " + TEXT_FIELD + " field");
		}
		Object v = f.getValue();
		return v == null ? "" : String.valueOf(v);
	}
}
