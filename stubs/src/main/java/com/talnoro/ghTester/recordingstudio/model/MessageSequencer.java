// Stand-in for the host product's Recording Studio event sequencer.
package com.talnoro.ghTester.recordingstudio.model;

import java.util.HashMap;
import java.util.Map;

/** Hands out increasing sequence numbers, one series per monitor. */
public enum MessageSequencer {
	INSTANCE;

	private final Map<String, Integer> m_last = new HashMap<>();

	public synchronized int next(String monitorId) {
		int next = m_last.getOrDefault(monitorId, 0) + 1;
		m_last.put(monitorId, next);
		return next;
	}
}
