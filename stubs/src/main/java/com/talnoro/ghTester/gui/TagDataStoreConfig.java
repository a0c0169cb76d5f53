// Stand-in for the host product's tag-resolving Config.
package com.talnoro.ghTester.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

/**
 * A Config whose string values come back with their tags replaced from a tag store, unless it is
 * set to return the content as stored.
 */
public class TagDataStoreConfig extends SimpleXMLConfig {

	private final TagDataStore m_tagDataStore;
	private boolean m_returnContent;

	public TagDataStoreConfig(String name, TagDataStore tagDataStore) {
		super(name);
		m_tagDataStore = tagDataStore;
	}

	public void setReturnContent(boolean returnContent) {
		m_returnContent = returnContent;
	}

	@Override
	public String getString(String key) {
		String stored = super.getString(key);
		if (m_returnContent || stored == null) {
			return stored;
		}
		return String.valueOf(new TagDataStoreTagReplacer(m_tagDataStore).processTaggedString(stored));
	}

	@Override
	public String getString(String key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}
}
