// Stand-in for the host product's observable context map.
package com.talnoro.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A map of shared values; every put is reported to the listeners. */
public class ObservableMap {
	private final Map<String, Object> m_values = new LinkedHashMap<>();
	private final List<MapChangeListener> m_listeners = new CopyOnWriteArrayList<>();

	public void put(String key, Object value) {
		synchronized (m_values) {
			m_values.put(key, value);
		}
		MapChangeListener.Change change = new MapChangeListener.Change() {
			@Override
			public ObservableMap getMap() {
				return ObservableMap.this;
			}

			@Override
			public String getKey() {
				return key;
			}
		};
		for (MapChangeListener l : m_listeners) {
			l.onChanged(change);
		}
	}

	public Object get(String key) {
		synchronized (m_values) {
			return m_values.get(key);
		}
	}

	public void addListener(MapChangeListener listener) {
		m_listeners.add(listener);
	}
}
