// Stand-in for the host product's tag replacer.
package com.talnoro.tags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Replaces the tag references in text by the values of a tag store. */
public class TagDataStoreTagReplacer {

	private static final Pattern TAG_REFERENCE = Pattern.compile("%%(.+?)%%");

	private final TagDataStore tagDataStore;

	public TagDataStoreTagReplacer(TagDataStore tagDataStore) {
		this.tagDataStore = tagDataStore;
	}

	/** The text with each known tag replaced by its value; unknown tags are left as written. */
	public Object processTaggedString(String text) {
		if (text == null || tagDataStore == null) {
			return text;
		}
		Matcher matcher = TAG_REFERENCE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Object value = tagDataStore.getValue(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value.toString()));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
