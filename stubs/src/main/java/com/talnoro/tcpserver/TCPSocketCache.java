// Stand-in for the host product's socket cache.
package com.talnoro.tcpserver;

import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the sockets of requests waiting for a reply. A worker caches its socket, delivers the
 * request and waits for dispatch; the replying thread takes the socket, writes the reply and
 * signals dispatch. A socket not dispatched in time is disposed of.
 */
public class TCPSocketCache {

	/** Visits a cached socket; answers false to drop it from the cache. */
	public interface SocketProcessor {
		boolean processSocket(String key, TCPSocketWrapper socket, Object callbackData);
	}

	private final Map<String, TCPSocketWrapper> sockets = new LinkedHashMap<>();

	protected TCPSocketWrapper createSocketWrapper(Socket socket, String id, long timeout) {
		return new TCPSocketWrapper(socket, id, timeout);
	}

	/** Caches socket under key; null when the key is already taken. */
	public synchronized TCPSocketWrapper cacheSocket(String key, Socket socket, long timeout) {
		if (sockets.containsKey(key)) {
			return null;
		}
		TCPSocketWrapper wrapper = createSocketWrapper(socket, key, timeout);
		sockets.put(key, wrapper);
		return wrapper;
	}

	/** The socket to reply on, or null when it is no longer cached. */
	public synchronized Socket getCachedSocketForDispatch(String key) {
		TCPSocketWrapper wrapper = sockets.get(key);
		return wrapper == null ? null : wrapper.getSocket();
	}

	/** Signals that the reply on key's socket has been written. */
	public synchronized void notifyDispatch(String key) {
		TCPSocketWrapper wrapper = sockets.get(key);
		if (wrapper != null) {
			wrapper.dispatched = true;
		}
		notifyAll();
	}

	/**
	 * Waits until the reply on key's socket is dispatched or the socket leaves the cache. After
	 * timeout milliseconds without either, the socket is disposed of and removed.
	 */
	public void waitForDispatch(String key, long timeout) {
		TCPSocketWrapper expired = null;
		synchronized (this) {
			long end = System.currentTimeMillis() + timeout;
			TCPSocketWrapper wrapper = sockets.get(key);
			while (wrapper != null && !wrapper.dispatched) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					sockets.remove(key);
					expired = wrapper;
					break;
				}
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				wrapper = sockets.get(key);
			}
			if (wrapper != null) {
				wrapper.dispatched = false;
			}
		}
		if (expired != null) {
			expired.dispose();
		}
	}

	public synchronized void removeSocket(String key) {
		sockets.remove(key);
		notifyAll();
	}

	public void processSockets(SocketProcessor processor, Object callbackData) {
		List<Map.Entry<String, TCPSocketWrapper>> entries;
		synchronized (this) {
			entries = new ArrayList<>(sockets.entrySet());
		}
		for (Map.Entry<String, TCPSocketWrapper> e : entries) {
			if (!processor.processSocket(e.getKey(), e.getValue(), callbackData)) {
				removeSocket(e.getKey());
			}
		}
	}
}
