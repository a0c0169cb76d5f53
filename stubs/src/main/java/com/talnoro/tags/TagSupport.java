// Stand-in for the host product's tag support (builds tag-aware fields for an editor).
package com.talnoro.tags;

import com.talnoro.swing.ui.AbstractGHTextPaneValidator;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.util.regex.Pattern;

/** Builds the tag-aware fields of an editor over one tag store; numeric fields also accept a tag. */
public class TagSupport {
	private static final Pattern TAG = Pattern.compile("%%[^%]+%%");

	private final TagDataStore m_tagDataStore;

	public TagSupport(TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public ScrollingTagAwareTextField createTagAwareTextField() {
		return new ScrollingTagAwareTextField(m_tagDataStore);
	}

	public ScrollingTagAwareTextField createTagAwareIntegerTextField() {
		return X_numberField(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public ScrollingTagAwareTextField createTagAwareLongTextField() {
		return X_numberField(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public ScrollingTagAwareTextField createTagAwareUnsignedShortTextField() {
		return X_numberField(0, 65535);
	}

	private ScrollingTagAwareTextField X_numberField(long min, long max) {
		ScrollingTagAwareTextField field = createTagAwareTextField();
		field.getTextComponent().addValidator(new AbstractGHTextPaneValidator() {
			@Override
			protected boolean validateText(String text) {
				String t = text == null ? "" : text.trim();
				if (t.isEmpty() || TAG.matcher(t).matches()) {
					return true;
				}
				try {
					long v = Long.parseLong(t);
					if (v >= min && v <= max) {
						return true;
					}
				} catch (NumberFormatException e) {
					// not a number
				}
				setValidationText("A number from " + min + " to " + max + " or a tag");
				return false;
			}
		});
		return field;
	}
}
