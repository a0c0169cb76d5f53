package com.talnoro.a3.http.dime.data;

/**
 * The TYPE_T values of a DIME record header (the high 4 bits of its second byte).
 */
public enum DimeTypeNameFormat {
	NOCHANGE(0), MIME(1), URI(2), UNKNOWN(3), NODATA(4);

	private final byte value;

	private DimeTypeNameFormat(int value) {
		this.value = (byte) value;
	}

	public byte toByte() {
		return value;
	}

	/**
	 * Returns the constant for a TYPE_T value, or null for a value DIME does not define.
	 */
	public static DimeTypeNameFormat parseByte(byte b) {
		for (DimeTypeNameFormat f : values()) {
			if (f.value == b) {
				return f;
			}
		}
		return null;
	}
}
