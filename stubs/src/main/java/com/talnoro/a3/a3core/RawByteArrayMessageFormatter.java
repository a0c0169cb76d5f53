// Stand-in for the host product's byte array message formatter body helpers.
package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.nio.charset.StandardCharsets;

/** A byte array body is a message with one byte array field, "bytes". */
public final class RawByteArrayMessageFormatter {

	public static final String BYTES_FIELD = "bytes";

	private RawByteArrayMessageFormatter() {
	}

	public static Message createMessageFromBytes(byte[] bytes) {
		Message body = new DefaultMessage();
		body.add(new MessageField(BYTES_FIELD, bytes, NativeTypes.BYTE_ARRAY.getType()));
		return body;
	}

	/** The "bytes" field's value (a string value as UTF-8); empty for an empty body. */
	public static byte[] getBytesFromMessageBody(Message body) throws GHException {
		if (body == null || body.isEmpty()) {
			return new byte[0];
		}
		MessageField f = body.getChild(BYTES_FIELD);
		if (f == null) {
			throw new GHException("The message body has no " + BYTES_FIELD + " field");
		}
		Object v = f.getValue();
		if (v instanceof byte[]) {
			return (byte[]) v;
		}
		return v == null ? new byte[0] : String.valueOf(v).getBytes(StandardCharsets.UTF_8);
	}
}
