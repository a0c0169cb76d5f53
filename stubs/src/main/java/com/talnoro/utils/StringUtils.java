// Stand-in for the host product's string helpers.
package com.talnoro.utils;

import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean equals(String a, String b) {
		return Objects.equals(a, b);
	}

	/** Counts the occurrences of c in s. */
	public static int count(String s, char c) {
		int n = 0;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == c) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Splits s at index: the part before it and the part from it on; a negative index gives (s, null).
	 */
	public static PairValue<String, String> split(String s, int index) {
		if (s == null || index < 0) {
			return PairValue.of(s, null);
		}
		return PairValue.of(s.substring(0, index), s.substring(index));
	}

	/** String.valueOf, keeping null as null. */
	public static String nullableValueOf(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/** Replaces each match of regex in s by the function's result for the matched text. */
	public static String replaceAll(String s, String regex, Function<String, String> replacement) {
		if (s == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement.apply(m.group())));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
