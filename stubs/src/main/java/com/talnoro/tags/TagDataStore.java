// Stand-in for the host product's tag data store (the tags a field may refer to).
package com.talnoro.tags;

/** Source of the tags that tag-aware fields offer. */
public interface TagDataStore {

	/** The value of a tag, or null when the store has no such tag. */
	Object getValue(String tagName);
}
