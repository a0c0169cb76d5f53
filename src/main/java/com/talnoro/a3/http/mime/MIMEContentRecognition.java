/*
 * Scores how likely a message field holds MIME content by searching its text for a MIME-Version
 * header line. The node-based getConfidence routes by field type. Byte fields are scored either on
 * their expression text or on their bytes decoded into a String. String fields are scored on their
 * expression. Every path ends in the same single regex test.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.contentrecognition.api.AbstractByteArrayContentRecognition;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MIMEContentRecognition extends AbstractByteArrayContentRecognition {
	/**
	 * Matches a whole line such as "MIME-Version: 1.0" anywhere in the text, ignoring case.
	 * MULTILINE lets ^ and $ anchor at each line, so other headers before or after it do not
	 * prevent a match.
	 */
	private static final Pattern startMimeContentPattern = Pattern.compile( "^MIME-Version:\\s+[\\d]+\\.[\\d]+$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );

	@Override
    public String getID() {
        return "mime_contentrecognisor";
    }
    
    @Override
    public int getConfidence(String contents) {
        final Matcher matcher = startMimeContentPattern.matcher(contents);
        // The score has two values only: any match gives 8 and no match gives 0.
        return matcher.find() ? 8 : 0;
    }

	@Override
	protected int getConfidence( byte[] contents, String schemaId ) {
		// Decodes the bytes with the platform default charset; the schema id plays no part in the
		// score.
		return getConfidence(new String(contents));
	}

	private static Logger LOG = Logger.getLogger(MIMEContentRecognition.class.getName());
	
	@Override
	public int getConfidence(MessageFieldNode node) {
		if (node != null) {
			if (node.getType().getType() == NativeTypes.BYTE_ARRAY.getType()) {
				Object o = node.getValue();
				if (o instanceof byte[]) {
					if (((byte[])o).length > 0) {
						// For a "Bytes" schema the expression text is tried first, and only a zero
						// score falls back to getRawConfidence on the stored bytes.
						if ("Bytes".equalsIgnoreCase(node.getSchemaName())) {
							String val = node.getExpression();
							int conf = val == null ? 0 : getConfidence(val);
							return conf > 0 ? conf : getRawConfidence((byte[]) o);
						} else {
							return getConfidence((byte[]) o, node.getSchemaName());
						}
					}
				} else if (o instanceof String) {
					return getConfidence((String)o);
				} else if (o == null) {
					// A null value with a hex expression is converted to bytes and scored the same
					// way as stored bytes.
					if (GeneralUtils.isHexString(node.getExpression())) {
						return getConfidence(GeneralUtils.convertHexStringToBytes(node.getExpression()), node.getSchemaName());
					}
				}
			} else if (node.getType().getType() == NativeTypes.STRING.getType()) {
				String value = node.getExpression();
				if (value != null && value.length() > 0) {
					try {
						return getConfidence(value);
					} catch (RuntimeException e) {
						LOG.log(Level.FINER, null, e);
				    }
				}
			}
		}
		return 0;
	}

}
