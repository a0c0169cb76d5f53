// Stand-in for the host product's locale-sensitive string comparator.
package com.talnoro.utils.locale;

import java.text.Collator;
import java.util.Comparator;

/** Compares strings by the collation of the default locale. */
public final class LocaleSensitiveStringComparator {
	private LocaleSensitiveStringComparator() {
	}

	public static Comparator<String> get() {
		Collator collator = Collator.getInstance();
		return (a, b) -> collator.compare(a, b);
	}
}
