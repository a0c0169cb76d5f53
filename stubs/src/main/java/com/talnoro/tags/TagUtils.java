// Stand-in for the host product's tag utilities.
package com.talnoro.tags;

/** How a tag is written inside text: %%name%%. */
public final class TagUtils {

	public static final String TAG_DELIMITER = "%%";

	private TagUtils() {
	}

	/** Whether s holds a tag reference (%%name%%). */
	public static boolean containsTags(String s) {
		return s != null && java.util.regex.Pattern.compile("%%[^%]+%%").matcher(s).find();
	}

	/** Whether any of the strings holds a tag reference. */
	public static boolean containsTags(String[] strings) {
		if (strings != null) {
			for (String s : strings) {
				if (containsTags(s)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String asTagReference(String tagName) {
		return TAG_DELIMITER + tagName + TAG_DELIMITER;
	}
}
