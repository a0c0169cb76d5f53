// Stand-in for the host product's general helpers (hex, Base64, URIs, resources).
package com.talnoro.utils;

import com.talnoro.utils.throwable.GHException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;

public final class GeneralUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private GeneralUtils() {
	}

	public static String toBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] fromBase64(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	public static String convertBytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	public static String toHex(byte[] bytes) {
		return convertBytesToHexString(bytes);
	}

	/** The hex of the string's UTF-8 bytes. */
	public static String toHex(String s) {
		return convertBytesToHexString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] convertHexStringToBytes(String hex) {
		String h = hex.trim();
		if (h.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + hex);
		}
		byte[] out = new byte[h.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(h.charAt(2 * i), 16);
			int lo = Character.digit(h.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex string: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static byte[] fromHex(String hex) {
		return convertHexStringToBytes(hex);
	}

	/** True for a non-empty string of an even number of hex digits. */
	public static boolean isHexString(String s) {
		if (s == null || s.isEmpty() || s.length() % 2 != 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	public static byte[] convertStringToBytes(String s, String encoding) {
		try {
			return s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String convertStringToHexString(String s, String encoding) {
		return convertBytesToHexString(convertStringToBytes(s, encoding));
	}

	/** The text the hex bytes encode in the given encoding; GHException for bad hex or an unknown encoding. */
	public static String convertHexStringToString(String hex, String encoding) throws GHException {
		try {
			return new String(convertHexStringToBytes(hex), encoding);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			throw new GHException(e);
		}
	}

	/** base, or base with the lowest index suffix ("base1", "base2", ...) not in used; the result is added to used. */
	public static String uniqueId(String base, Collection<String> used) {
		String id = base;
		for (int i = 1; used.contains(id); i++) {
			id = base + i;
		}
		used.add(id);
		return id;
	}

	/** Percent-encodes the characters of s that may not stand in a URI path, keeping '/'. */
	public static String encodeURIString(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
	}

	public static String processURIString(String s) {
		return encodeURIString(s);
	}

	/** A resource of the named plug-in; plug-ins share this class path, so it is looked up there. */
	public static URL getResourceURL(String pluginId, String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		return GeneralUtils.class.getClassLoader().getResource(p);
	}
}
