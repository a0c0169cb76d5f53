// Stand-in for the host product's simple blocking queue.
package com.talnoro.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BlockingQueue<T> {

	private final LinkedList<T> items = new LinkedList<>();

	public synchronized void enqueue(T item) {
		items.add(item);
		notifyAll();
	}

	/** Takes the head, waiting up to timeout milliseconds (0 = forever); null when none came. */
	public synchronized T dequeue(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (items.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (timeout > 0 && left <= 0) {
				return null;
			}
			wait(timeout > 0 ? left : 0);
		}
		return items.removeFirst();
	}

	/** Removes and returns everything queued. */
	public synchronized List<T> drain() {
		List<T> result = new ArrayList<>(items);
		items.clear();
		return result;
	}

	public synchronized int size() {
		return items.size();
	}
}
