// Stand-in for the host product's TCP server.
package com.talnoro.tcpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocket;

/** Listens on a port and hands each accepted socket to its listeners. */
public class TCPServer {

	private static final Logger logger = Logger.getLogger(TCPServer.class.getName());

	private final List<TCPServerListener> listeners = new CopyOnWriteArrayList<>();
	private ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();
	private boolean needClientAuth;
	private volatile ServerSocket serverSocket;
	private Thread acceptThread;

	public void addTCPServerListener(TCPServerListener listener) {
		listeners.add(listener);
	}

	public void setServerSocketFactory(ServerSocketFactory factory) {
		serverSocketFactory = factory;
	}

	public void setNeedClientAuth(boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
	}

	/** Listens on all addresses; port 0 takes any free port. Answers the port listened on. */
	public int start(int port, String protocol) throws IOException {
		return start(null, port, protocol);
	}

	/** Listens on bindAddress (all addresses when blank); answers the port listened on. */
	public synchronized int start(String bindAddress, int port, String protocol) throws IOException {
		if (isRunning()) {
			throw new IOException("Server already running on port " + getLocalPort());
		}
		ServerSocket ss = serverSocketFactory.createServerSocket();
		try {
			ss.setReuseAddress(true);
			InetAddress address = bindAddress == null || bindAddress.trim().isEmpty() ? null : InetAddress.getByName(bindAddress);
			ss.bind(new InetSocketAddress(address, port));
		} catch (IOException e) {
			ss.close();
			throw e;
		}
		if (ss instanceof SSLServerSocket) {
			((SSLServerSocket) ss).setNeedClientAuth(needClientAuth);
		}
		serverSocket = ss;
		acceptThread = new Thread(() -> acceptLoop(ss), "TCP server " + protocol + " " + ss.getLocalPort());
		acceptThread.setDaemon(true);
		acceptThread.start();
		return ss.getLocalPort();
	}

	private void acceptLoop(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket socket = ss.accept();
				for (TCPServerListener l : listeners) {
					l.requestAccepted(socket);
				}
			} catch (IOException e) {
				if (!ss.isClosed()) {
					logger.log(Level.FINE, "accept failed", e);
				}
			}
		}
	}

	public synchronized void stop() {
		ServerSocket ss = serverSocket;
		serverSocket = null;
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException e) {
				logger.log(Level.FINE, "close failed", e);
			}
			try {
				acceptThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isRunning() {
		ServerSocket ss = serverSocket;
		return ss != null && !ss.isClosed();
	}

	/** The port listened on, or -1 when stopped. */
	public int getLocalPort() {
		ServerSocket ss = serverSocket;
		return ss == null ? -1 : ss.getLocalPort();
	}

	/** The address listened on, or null when stopped. */
	public InetAddress getInetAddress() {
		ServerSocket ss = serverSocket;
		return ss == null ? null : ss.getInetAddress();
	}
}
