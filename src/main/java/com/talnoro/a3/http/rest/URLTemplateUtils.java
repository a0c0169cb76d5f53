/*
 * Percent-encodes and decodes URL text for the REST expander. It offers a byte-level encoder and
 * decoder for binary values, null-tolerant wrappers over the JDK URLEncoder and URLDecoder for
 * text, and a Reader that decodes escapes as it reads. The byte encoder checks a 256-entry table
 * that the static initializer fills once.
 */
package com.talnoro.a3.http.rest;

import com.google.common.primitives.UnsignedBytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLTemplateUtils {
	/**
	 * Indexed by unsigned byte value; true means the byte is copied as is.
	 */
	private static final boolean[] SAFE_URI_BYTES = new boolean[256];

	/**
	 * Every unmarked byte becomes %XX in upper-case hex; for example, byte 0x20 gives 32, which is
	 * "%20", and -1 gives 255, which is "%FF". A null array gives "".
	 */
	public static String urlEncode(byte[] bytes) {
		if ( bytes == null ) {
			return "";
		}

		StringBuilder sb = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			int unsigned = UnsignedBytes.toInt(b);
			if (SAFE_URI_BYTES[unsigned]) {
				sb.append((char)b);
			}
			else {
				sb.append('%');
				String hits = "0123456789ABCDEF";
				sb.append(hits.charAt(unsigned/16));
				sb.append(hits.charAt(unsigned%16));
			}
		}
		return sb.toString();
	}

	/**
	 * The state is -1 for plain text, -2 just after '%', and otherwise holds the first hex digit.
	 * "%4a" is upper-cased to "%4A", and (4<<4)|10 writes 74.
	 */
	public static byte[] urlDecode(String chars) {
		// Upper-casing the whole string lets hex() accept lower-case digits.
		chars = chars.toUpperCase();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(chars.length());
		int state = -1;
		for( int i=0 ; i< chars.length(); i++) {
			char ch = chars.charAt(i);

			if ( state > -1 ) {
				bytes.write( (state << 4)  | hex(ch));
				state = -1;
			}
			else if ( state == -2 ) {
				state = hex(ch);
			}
			else {
				if ( '%' == ch ) {
					state = -2;
				}
				else {
					bytes.write(ch);
				}
			}
		}

		return bytes.toByteArray();
	}

	/**
	 * Accepts upper-case digits only, which is why callers upper-case first. Any other character
	 * throws IllegalArgumentException.
	 */
	static int hex(char ch) {
		int index = "0123456789ABCDEF".indexOf(ch);
		if ( index == -1 ){
			throw new IllegalArgumentException(new StringBuilder("Hex can't contain '").append(ch).append("'").toString());
		}
		return index;
	}

	/**
	 * Null gives "" rather than an exception.
	 */
	public static String urlEncode(String value, String encoding) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, encoding);
	}

	static String urlDecode(String string, String encoding) throws UnsupportedEncodingException {
		return string == null ? null : URLDecoder.decode(string, encoding);
	}

	public static Reader decodeReader(String s) {
		final StringReader reader = new StringReader(s);
		return new Reader() {
			@Override
			public void close() throws IOException {
				// nothing
			}

			@Override
			public int read(char[] cbuf, int off, int len) throws IOException {
				// The escape state starts fresh on every call. Each escape yields one char holding
				// that byte's code, and a non-hex digit makes hex() throw.
				int state = -1;
				int i = 0;
				while (i < len) {
					int result = reader.read();
					if (result == -1) {
						if (i == 0) { // No result, -1 as per contract
							return -1;
						} else {
							return i;
						}
					}

					if (state > -1) {
						result = (state << 4) | hex(Character.toUpperCase((char) result));
						state = -1;
					} else if (state == -2) {
						state = hex(Character.toUpperCase((char) result));
						continue;
					} else if ('%' == result) {
						state = -2;
						continue;
					}

					cbuf[off + i] = (char) result;
					i++;
				}
				return len;
			}
		};
	}

    private URLTemplateUtils() {
    	// no instantiation
    }


    static {
        // The marked set is ASCII letters plus '-', '.', '~' and '_'.
        for (char i='a'; i<='z'; i++) {
        	SAFE_URI_BYTES[i] = true;
        }
        for (char i='A'; i<='Z'; i++) {
        	SAFE_URI_BYTES[i] = true;
        }
        SAFE_URI_BYTES['-'] = true;
        SAFE_URI_BYTES['.'] = true;
        SAFE_URI_BYTES['~'] = true;
        SAFE_URI_BYTES['_'] = true;
    }
}
