// Stand-in for the host product's byte order mark helpers.
package com.talnoro.utils;

import java.util.Arrays;

public final class EncodingTypes {

	/** A Unicode encoding known by its byte order mark. */
	public enum EncodingType {
		UTF_8("UTF-8", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }),
		UTF_32BE("UTF-32BE", new byte[] { 0, 0, (byte) 0xFE, (byte) 0xFF }),
		UTF_32LE("UTF-32LE", new byte[] { (byte) 0xFF, (byte) 0xFE, 0, 0 }),
		UTF_16BE("UTF-16BE", new byte[] { (byte) 0xFE, (byte) 0xFF }),
		UTF_16LE("UTF-16LE", new byte[] { (byte) 0xFF, (byte) 0xFE });

		private final String name;
		private final byte[] bom;

		EncodingType(String name, byte[] bom) {
			this.name = name;
			this.bom = bom;
		}

		public String getName() {
			return name;
		}
	}

	private EncodingTypes() {
	}

	/** The encoding whose BOM data starts with, or null. */
	public static EncodingType getBomEncoding(byte[] data) {
		if (data == null) {
			return null;
		}
		for (EncodingType t : EncodingType.values()) {
			if (data.length >= t.bom.length && Arrays.equals(Arrays.copyOf(data, t.bom.length), t.bom)) {
				return t;
			}
		}
		return null;
	}

	/** data without its leading BOM. */
	public static byte[] removeBom(byte[] data) {
		EncodingType t = getBomEncoding(data);
		return t == null ? data : Arrays.copyOfRange(data, t.bom.length, data.length);
	}
}
