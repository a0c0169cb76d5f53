// Stand-in for the host product's scrolling tag-aware text field.
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.text.Document;

/** A single-line field whose text may hold tags of the given store. */
public class ScrollingTagAwareTextField extends JPanel {
	private final TagDataStore m_tagDataStore;
	private final TagAwareTextPane m_text = new TagAwareTextPane();

	public ScrollingTagAwareTextField(TagDataStore tagDataStore) {
		super(new BorderLayout());
		m_tagDataStore = tagDataStore;
		add(m_text, BorderLayout.CENTER);
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public TagAwareTextPane getTextComponent() {
		return m_text;
	}

	public String getText() {
		return m_text.getText();
	}

	public void setText(String text) {
		m_text.setText(text);
	}

	public Document getDocument() {
		return m_text.getDocument();
	}

	public void setEditable(boolean editable) {
		m_text.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		m_text.setEnabled(enabled);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		m_text.setToolTipText(text);
	}
}
