// Stand-in for the host product's tag-aware text field factory.
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

/** Builds tag-aware text fields. */
public final class ScrollingTagAwareTextFields {
	private ScrollingTagAwareTextFields() {
	}

	public static ScrollingTagAwareTextField createTextField(TagDataStore tagDataStore) {
		return new ScrollingTagAwareTextField(tagDataStore);
	}
}
