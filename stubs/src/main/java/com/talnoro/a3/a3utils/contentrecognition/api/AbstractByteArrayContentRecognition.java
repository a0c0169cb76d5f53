// Stand-in for the host product's byte content recogniser base.
package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

/**
 * A recogniser that judges a field by its text, or by its bytes for a byte field (its byte value,
 * else its hex expression).
 */
public abstract class AbstractByteArrayContentRecognition implements IContentRecogniser {

	@Override
	public int getConfidence(MessageFieldNode node) {
		if (node == null) {
			return 0;
		}
		if (node.getType() != null && node.getType().getType() == NativeTypes.BYTE_ARRAY.getType()) {
			Object value = node.getValue();
			if (value instanceof byte[]) {
				return getConfidence((byte[]) value, node.getSchemaName());
			}
			String hex = value instanceof String ? (String) value : node.getExpression();
			return GeneralUtils.isHexString(hex) ? getConfidence(GeneralUtils.convertHexStringToBytes(hex), node.getSchemaName()) : 0;
		}
		String text = node.getExpression();
		return text == null ? 0 : getConfidence(text);
	}

	public abstract int getConfidence(String contents);

	protected abstract int getConfidence(byte[] contents, String schemaId);

	/** The score of the bytes as they are, whatever schema the field names. */
	protected int getRawConfidence(byte[] contents) {
		return getConfidence(contents, null);
	}
}
