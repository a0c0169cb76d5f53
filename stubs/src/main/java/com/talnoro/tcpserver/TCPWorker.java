// Stand-in for the host product's TCP connection worker.
package com.talnoro.tcpserver;

import java.net.Socket;

/** Serves one accepted connection on its own thread. */
public abstract class TCPWorker {

	private volatile boolean started;

	protected abstract void processSocket(Socket socket, TCPSocketCache cache, long timeout);

	/** Marks the worker as serving its connection. */
	protected void workerStarted() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	/** Runs processSocket; called by TCPQueueProcessor on a worker thread. */
	public void process(Socket socket, TCPSocketCache cache, long timeout) {
		processSocket(socket, cache, timeout);
	}
}
