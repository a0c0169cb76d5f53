// Stand-in for the host product's byte array field helper.
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

/** Reads fields whose expression may be hex text for bytes. */
public final class ByteArrayFieldExpander {

	private ByteArrayFieldExpander() {
	}

	/**
	 * The field's expression in its normal form: the bytes for a byte array field (hex text,
	 * white space ignored), the expression text for any other field.
	 */
	public static Object getNormalizedExpresion(MessageFieldNode node) {
		String expression = node.getExpression();
		if (expression != null && NativeTypes.BYTE_ARRAY.getInstance().equals(node.getType())) {
			return GeneralUtils.fromHex(expression.replaceAll("\\s", ""));
		}
		return expression;
	}
}
