// Stand-in for the host product's Recording Studio message modifications store.
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import java.util.ArrayList;
import java.util.List;

/** Keeps the modifications applied to recorded messages, in the order they were made. */
public class MessageModificationsStore {

	/** One modification: the recorded item, the node it changed and what was applied. */
	public static class Modification {
		private final Object m_item;
		private final Object m_node;
		private final Object m_change;

		public Modification(Object item, Object node, Object change) {
			m_item = item;
			m_node = node;
			m_change = change;
		}

		public Object getItem() {
			return m_item;
		}

		public Object getNode() {
			return m_node;
		}

		public Object getChange() {
			return m_change;
		}
	}

	private final List<Modification> m_modifications = new ArrayList<>();

	public synchronized void add(Modification modification) {
		m_modifications.add(modification);
	}

	public synchronized List<Modification> getModifications() {
		return new ArrayList<>(m_modifications);
	}
}
