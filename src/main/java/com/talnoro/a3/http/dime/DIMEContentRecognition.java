/*
 * Scores how likely a field holds a DIME message: 8 when its bytes (or its hex expression) start
 * with a well-formed first DIME record header, else 0.
 */
package com.talnoro.a3.http.dime;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractByteArrayContentRecognition;
import com.talnoro.utils.GeneralUtils;

public class DIMEContentRecognition extends AbstractByteArrayContentRecognition {

	private static final int HEADER_LENGTH = 12;

	@Override
	public String getID() {
		return DIMEConstants.CONTENT_RECOGNISOR_ID;
	}

	@Override
	public int getConfidence(String contents) {
		if (contents == null || !GeneralUtils.isHexString(contents)) {
			return 0;
		}
		return getConfidence(GeneralUtils.convertHexStringToBytes(contents), null);
	}

	@Override
	protected int getConfidence(byte[] contents, String schemaId) {
		return isDimeHeader(contents) ? 8 : 0;
	}

	/**
	 * Version 1 with MB set, a TYPE_T of MIME, URI, unknown or none, and option, id and type
	 * lengths (each padded to 4 bytes) that fit in the data.
	 */
	private static boolean isDimeHeader(byte[] b) {
		if (b == null || b.length < HEADER_LENGTH) {
			return false;
		}
		int version = (b[0] & 0xFF) >>> 3;
		boolean mb = (b[0] & 0x04) != 0;
		int tnf = (b[1] & 0xFF) >>> 4;
		if (version != 1 || !mb || tnf < 1 || tnf > 4) {
			return false;
		}
		long lengths = HEADER_LENGTH + padded(u16(b, 2)) + padded(u16(b, 4)) + padded(u16(b, 6));
		return lengths <= b.length;
	}

	private static int u16(byte[] b, int offset) {
		return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
	}

	private static int padded(int length) {
		return (length + 3) & ~3;
	}
}
