// Stand-in for the host product's TCP packet capture handler.
package com.talnoro.packetcapture;

import com.talnoro.config.Config;
import com.talnoro.utils.throwable.SubscriberException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures the TCP traffic between two hosts on one port of a network device. The host product
 * reads the device through a native capture library; in this stand-in the device's connections
 * are fed through {@link #capture}, and each handler listening on that device whose hosts and
 * port match hands the connection's two streams to its listeners while it is processing.
 */
public class TCPPacketHandler {

	/** Every handler that listens on a device. */
	private static final List<TCPPacketHandler> LISTENING = new CopyOnWriteArrayList<>();

	private final String deviceName;
	private final String sourceIp;
	private final String destinationIp;
	private final int destinationPort;
	private volatile boolean processing;
	private final List<TCPPacketHandlerListener> listeners = new CopyOnWriteArrayList<>();

	public TCPPacketHandler(String deviceName, String sourceIp, String destinationIp, int destinationPort, long timeout, Config configuration) {
		this.deviceName = deviceName;
		this.sourceIp = sourceIp;
		this.destinationIp = destinationIp;
		this.destinationPort = destinationPort;
	}

	/**
	 * A TCP connection seen on a device: the client's bytes in clientStream, the server's in
	 * serverStream. Returns how many handlers took it.
	 */
	public static int capture(String deviceName, String clientIp, String serverIp, int serverPort,
			TCPBufferedDataStream clientStream, TCPBufferedDataStream serverStream) {
		int taken = 0;
		for (TCPPacketHandler handler : LISTENING) {
			if (handler.processing && handler.deviceName.equals(deviceName) && matches(handler.sourceIp, clientIp)
					&& matches(handler.destinationIp, serverIp) && (handler.destinationPort <= 0 || handler.destinationPort == serverPort)) {
				for (TCPPacketHandlerListener listener : handler.listeners) {
					listener.tcpConnectionStarted(clientStream, serverStream, clientIp + " -> " + serverIp + ":" + serverPort);
				}
				taken++;
			}
		}
		return taken;
	}

	/** A blank host of the handler matches any host. */
	private static boolean matches(String wanted, String seen) {
		return wanted == null || wanted.trim().isEmpty() || wanted.equalsIgnoreCase(seen);
	}

	public void addHandlerListener(TCPPacketHandlerListener listener) {
		listeners.add(listener);
	}

	public void removeHandlerListener(TCPPacketHandlerListener listener) {
		listeners.remove(listener);
	}

	/** Fails when the device name is null, as the capture library does for no device. */
	public void startListening() throws SubscriberException {
		if (deviceName == null) {
			throw new SubscriberException("No capture device is named");
		}
		if (!LISTENING.contains(this)) {
			LISTENING.add(this);
		}
	}

	public void startProcessing() {
		processing = true;
	}

	public void stopListening() {
		LISTENING.remove(this);
	}

	public void stopProcessing() {
		processing = false;
	}
}
