package com.talnoro.http.url.schema;

import com.talnoro.a3.bytes.IncorrectEncodingException;
import com.talnoro.utils.StringUtils;
import com.google.common.net.UrlEscapers;
import com.google.common.primitives.UnsignedBytes;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Url encoding/decoding utils
 * 
 */
public class URLTemplateUtils {

	/**
	 * Indexed by unsigned byte value, so all 256 entries exist; only letters and "-._~" are true,
	 * so digits are always escaped.
	 */
	private static final boolean[] SAFE_URI_BYTES = new boolean[256];

	static {
		for (char c = 'a'; c <= 'z'; ++c) {
			SAFE_URI_BYTES[c] = true;
		}
		for (char c = 'A'; c <= 'Z'; ++c) {
			SAFE_URI_BYTES[c] = true;
		}
		SAFE_URI_BYTES['-'] = true;
		SAFE_URI_BYTES['.'] = true;
		SAFE_URI_BYTES['~'] = true;
		SAFE_URI_BYTES['_'] = true;
	}

	private URLTemplateUtils() {
	}

	public static String urlEncode(byte[] data) {
		if (data == null)
			return "";

		StringBuilder sb = new StringBuilder(data.length);
		for (byte datum : data) {
			int value = UnsignedBytes.toInt(datum);
			if (SAFE_URI_BYTES[value]) {
				// Only bytes marked safe reach this cast, and all of them are ASCII, so the char
				// matches the byte.
				sb.append((char) datum);
			} else {
				sb.append('%');
				String hits = "0123456789ABCDEF";
				// For example, byte 0xC3 has value 195 and becomes "%C3" (195 / 16 = 12 gives 'C',
				// 195 % 16 = 3).
				sb.append(hits.charAt(value / 16));
				sb.append(hits.charAt(value % 16));
			}
		}
		return sb.toString();
	}

	public static byte[] urlDecode(String data) {
		// Upper-casing the escapes lets lower-case hex digits match the table in hex; plain
		// letters keep their case.
		data = StringUtils.replaceAll(data, PERCENT_ENCODING_REGEX, String::toUpperCase);
		ByteArrayOutputStream os = new ByteArrayOutputStream(data.length());
		// s: -1 = plain character, -2 = expecting first hex digit, >= 0 = first hex digit already read
		int s = -1;
		for (int i = 0; i < data.length(); ++i) {
			char c = data.charAt(i);

			if (s > -1) {
				os.write(s << 4 | hex(c));
				s = -1;
			} else if (s == -2) {
				s = hex(c);
			} else if ('%' == c) {
				s = -2;
			} else {
				// Plain characters are written as their low eight bits. A trailing "%" or a single
				// trailing hex digit writes nothing.
				os.write(c);
			}
		}
		
		return os.toByteArray();
	}


	private static int hex(char c) {
		int index = "0123456789ABCDEF".indexOf(c);
		if (index == -1) {
			throw new IllegalArgumentException("Hex can't contain '" + c + "'");
		}
		return index;
	}

	/**
	 * Java method that perform the same as the PHP urlencode() method.
	 * 
	 * @throws UnsupportedEncodingException
	 * 
	 * @param s
	 * @return the urlencode form of the String
	 */
	@SuppressWarnings("nls")
	public static String urlEncode(String s, String encoding) throws UnsupportedEncodingException {
		return s == null ? "" : URLEncoder.encode(s, encoding);
	}

	/**
	 * Escapes a String for a fragment (anchor tag) value.
	 * 
	 * The default characters that are encoded include the non-ascii, control and whitespace characters, \, ", %, <, >, [, ], ^ and `.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static String urlEncodeFragment(String s) throws UnsupportedEncodingException {
		return s == null ? "" : UrlEscapers.urlFragmentEscaper().escape(s);
	}

	public static String urlDecode(String s, String enc) throws UnsupportedEncodingException, IncorrectEncodingException {
		if (s == null) {
			return null;
		}
		// Escapes are upper-cased so they can be compared with URLEncoder output, which uses
		// upper-case hex.
		s = StringUtils.replaceAll(s, PERCENT_ENCODING_REGEX, String::toUpperCase);
		String decoded = URLDecoder.decode(s, enc);
		// Nothing changed during decoding, so there were no escapes to check.
		if (s.equals(decoded)) {
			return decoded;
		}
		// The input is accepted only if re-encoding the decoded text gives it back, which checks
		// that it was valid in the given charset.
		String encoded = URLEncoder.encode(decoded, enc);
		if (s.equals(encoded)) {
			return decoded;
		}
		// URLEncoder escapes reserved and non-ASCII characters that the input may have left
		// literal, so those are escaped before comparing again.
		s = percentEscape(s, enc);
		// Then handle the + whitespace here
		s = s.replace("%20", "+");
		// Lastly try again
		if (s.equals(encoded)) {
			return decoded;
		}
		throw new IncorrectEncodingException(enc);
	}

	private static final String PERCENT_ENCODING_REGEX = "%[0-9a-fA-F][0-9a-fA-F]"; //$NON-NLS-1$
	private static final String URL_RESERVED_CHARACTERS = "!#$&'()*,/:;=?@[]"; //$NON-NLS-1$

	/**
	 * This method scans through the string and URL encodes characters
	 * <ul>
	 * <li>Reserved characters are always encoded
	 * <li>Characters >= 128 that are not whitespace or control characters are encoded
	 * </ul>
	 * 
	 * @param s
	 *            the string to percent encode
	 * @param enc
	 *            the charset that characters >= 128 are encoded in
	 * @return a percent encoded string
	 * @throws UnsupportedEncodingException
	 */
	private static String percentEscape(String s, String enc) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Reserved characters are always percent encoded
			if (URL_RESERVED_CHARACTERS.indexOf(c) != -1) {
				// Reserved characters are ASCII, so their UTF-8 form is a single "%XX".
				builder.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
			} else if (c < 128 || Character.isWhitespace(c) || Character.isISOControl(c)) {
				builder.append(c);
			} else {
				builder.append(URLEncoder.encode(String.valueOf(c), enc));
			}
		}
		return builder.toString();
	}

}
