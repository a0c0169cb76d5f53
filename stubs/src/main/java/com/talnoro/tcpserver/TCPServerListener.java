// Stand-in for the host product's TCP server listener.
package com.talnoro.tcpserver;

import java.net.Socket;

public interface TCPServerListener {

	/** Called on the accept thread for each accepted connection. */
	void requestAccepted(Socket socket);
}
