// Stand-in for the host product's cached socket.
package com.talnoro.tcpserver;

import java.io.IOException;
import java.net.Socket;

/** A cached client socket, with its id and the time a reply may take. */
public class TCPSocketWrapper {

	private final Socket socket;
	private final String id;
	private final long timeout;
	boolean dispatched;

	public TCPSocketWrapper(Socket socket, String id, long timeout) {
		this.socket = socket;
		this.id = id;
		this.timeout = timeout;
	}

	public Socket getSocket() {
		return socket;
	}

	public String getId() {
		return id;
	}

	public long getTimeout() {
		return timeout;
	}

	/** Called when no reply came in time: closes the socket. */
	public void dispose() {
		try {
			socket.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
