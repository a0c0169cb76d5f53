// Stand-in for the host product's registry of resource factories.
package com.talnoro.ghTester.editableresources.model;

import java.util.HashMap;
import java.util.Map;

/** The resource factories the host knows, by resource type. */
public final class EditableResourceManager {

	private static final EditableResourceManager INSTANCE = new EditableResourceManager();

	private final Map<String, EditableResourceFactory> m_factories = new HashMap<>();

	private EditableResourceManager() {
	}

	public static EditableResourceManager getInstance() {
		return INSTANCE;
	}

	public synchronized void register(String type, EditableResourceFactory factory) {
		m_factories.put(type, factory);
	}

	public synchronized EditableResourceFactory getFactory(String type) {
		return m_factories.get(type);
	}
}
