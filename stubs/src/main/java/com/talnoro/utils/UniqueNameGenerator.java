// Stand-in for the host product's unique name generator.
package com.talnoro.utils;

import java.util.HashSet;
import java.util.Set;

/** Makes names unique among names already taken. */
public final class UniqueNameGenerator {
	private final char m_open;
	private final char m_close;
	private final Set<String> m_used = new HashSet<>();

	private UniqueNameGenerator() {
		this('(', ')');
	}

	private UniqueNameGenerator(char open, char close) {
		m_open = open;
		m_close = close;
	}

	/** A generator that has handed out no names yet, writing indexes between open and close. */
	public static UniqueNameGenerator createEmpty(char open, char close) {
		return new UniqueNameGenerator(open, close);
	}

	/** Each name once: a name handed out before gets the next free index, as in "Pet(1)". */
	public String generateIndexed(String name) {
		String candidate = name;
		for (int i = 1; m_used.contains(candidate); i++) {
			candidate = name + m_open + i + m_close;
		}
		m_used.add(candidate);
		return candidate;
	}

	/** The name itself when it is free, else the name with the first free index: "name (2)", "name (3)"... */
	public static String generateIndexed(String name, Set<String> taken) {
		if (!taken.contains(name)) {
			return name;
		}
		int i = 2;
		while (taken.contains(name + " (" + i + ")")) {
			i++;
		}
		return name + " (" + i + ")";
	}
}
