// Stand-in for the host product's regular expression component (generates matching strings).
package com.talnoro.utils.regexparser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates random strings that match a regular expression made of literals, escapes (\d, \w,
 * \b, \.), character classes with ranges and the quantifiers ?, *, +, {n} and {m,n}; groups and
 * alternation are not read.
 */
public class RegularExpressionComponent {

	private static final int UNBOUNDED_MAX = 8;

	/** One position of the pattern: the characters it may take and how many times. */
	private static final class Atom {
		final String chars;
		int min = 1;
		int max = 1;

		Atom(String chars) {
			this.chars = chars;
		}
	}

	private final List<Atom> m_atoms = new ArrayList<>();
	private final Random m_random = new SecureRandom();

	public RegularExpressionComponent(String regex) throws RegExpParseException {
		int i = 0;
		while (i < regex.length()) {
			char c = regex.charAt(i);
			Atom atom;
			if (c == '\\') {
				if (i + 1 >= regex.length()) {
					throw new RegExpParseException("Trailing backslash in " + regex);
				}
				char e = regex.charAt(i + 1);
				i += 2;
				if (e == 'b') {
					continue; // a word boundary matches no character
				}
				atom = new Atom(e == 'd' ? range('0', '9') : e == 'w' ? range('a', 'z') + range('A', 'Z') + range('0', '9') + "_" : String.valueOf(e));
			} else if (c == '[') {
				int end = regex.indexOf(']', i + 1);
				if (end < 0 || regex.charAt(i + 1) == '^') {
					throw new RegExpParseException("Unsupported character class in " + regex);
				}
				StringBuilder set = new StringBuilder();
				for (int j = i + 1; j < end; j++) {
					if (j + 2 < end && regex.charAt(j + 1) == '-') {
						set.append(range(regex.charAt(j), regex.charAt(j + 2)));
						j += 2;
					} else {
						set.append(regex.charAt(j));
					}
				}
				atom = new Atom(set.toString());
				i = end + 1;
			} else if ("()|^$.*+?{}".indexOf(c) >= 0) {
				throw new RegExpParseException("Unsupported construct '" + c + "' in " + regex);
			} else {
				atom = new Atom(String.valueOf(c));
				i++;
			}
			i = readQuantifier(regex, i, atom);
			m_atoms.add(atom);
		}
	}

	private static int readQuantifier(String regex, int i, Atom atom) throws RegExpParseException {
		if (i >= regex.length()) {
			return i;
		}
		switch (regex.charAt(i)) {
		case '?':
			atom.min = 0;
			return i + 1;
		case '*':
			atom.min = 0;
			atom.max = UNBOUNDED_MAX;
			return i + 1;
		case '+':
			atom.max = UNBOUNDED_MAX;
			return i + 1;
		case '{':
			int end = regex.indexOf('}', i);
			if (end < 0) {
				throw new RegExpParseException("Unclosed quantifier in " + regex);
			}
			String[] bounds = regex.substring(i + 1, end).split(",", -1);
			try {
				atom.min = Integer.parseInt(bounds[0].trim());
				atom.max = bounds.length == 1 ? atom.min : bounds[1].trim().isEmpty() ? atom.min + UNBOUNDED_MAX : Integer.parseInt(bounds[1].trim());
			} catch (NumberFormatException e) {
				throw new RegExpParseException("Bad quantifier in " + regex);
			}
			return end + 1;
		default:
			return i;
		}
	}

	private static String range(char from, char to) {
		StringBuilder b = new StringBuilder();
		for (char c = from; c <= to; c++) {
			b.append(c);
		}
		return b.toString();
	}

	/** A new random string that the expression matches. */
	public String generateRandomString() {
		StringBuilder b = new StringBuilder();
		for (Atom atom : m_atoms) {
			int count = atom.min + m_random.nextInt(atom.max - atom.min + 1);
			for (int k = 0; k < count; k++) {
				b.append(atom.chars.charAt(m_random.nextInt(atom.chars.length())));
			}
		}
		return b.toString();
	}
}
