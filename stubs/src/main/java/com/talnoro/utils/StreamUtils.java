// Stand-in for the host product's stream helpers.
package com.talnoro.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

	private StreamUtils() {
	}

	/** Reads the stream to its end. */
	public static byte[] streamToBytes(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/** Reads exactly length bytes. */
	public static byte[] streamToFixedNumOfBytes(InputStream in, long length) throws IOException {
		byte[] bytes = in.readNBytes(Math.toIntExact(length));
		if (bytes.length < length) {
			throw new EOFException("Expected " + length + " bytes but the stream ended after " + bytes.length);
		}
		return bytes;
	}
}
