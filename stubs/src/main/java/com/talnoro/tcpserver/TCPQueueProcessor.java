// Stand-in for the host product's accepted-socket queue processor.
package com.talnoro.tcpserver;

import com.talnoro.utils.BlockingQueue;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Takes accepted sockets off the queue and serves each with a new worker on its own thread. */
public class TCPQueueProcessor {

	private final BlockingQueue<Socket> queue;
	private final TCPWorkerFactory factory;
	private final TCPSocketCache cache;
	private final long timeout;
	private volatile boolean running;
	private Thread dispatcher;
	private ExecutorService workers;

	public TCPQueueProcessor(BlockingQueue<Socket> queue, TCPWorkerFactory factory, TCPSocketCache cache, long timeout) {
		this.queue = queue;
		this.factory = factory;
		this.cache = cache;
		this.timeout = timeout;
	}

	public synchronized void start() {
		running = true;
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "TCP worker");
			t.setDaemon(true);
			return t;
		});
		dispatcher = new Thread(this::dispatch, "TCP queue processor");
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	private void dispatch() {
		while (running) {
			try {
				Socket socket = queue.dequeue(500);
				if (socket != null) {
					TCPWorker worker = factory.createIPWorker();
					workers.execute(() -> worker.process(socket, cache, timeout));
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void stop() {
		running = false;
		if (dispatcher != null) {
			dispatcher.interrupt();
		}
		if (workers != null) {
			workers.shutdown();
		}
	}
}
