// Stand-in for the host product's TCP worker factory.
package com.talnoro.tcpserver;

public interface TCPWorkerFactory {

	TCPWorker createIPWorker();
}
