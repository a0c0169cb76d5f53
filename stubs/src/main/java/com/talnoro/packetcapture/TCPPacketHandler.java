// Stand-in for the host product's TCP packet capture handler.
package com.talnoro.packetcapture;

import com.talnoro.config.Config;
import com.talnoro.utils.throwable.SubscriberException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures the TCP traffic between two hosts on one port of a network device. The host product
 * does this through a native capture library, which this stand-in does not have: starting to
 * listen fails with a SubscriberException.
 */
public class TCPPacketHandler {

	private final String deviceName;
	private final List<TCPPacketHandlerListener> listeners = new CopyOnWriteArrayList<>();

	public TCPPacketHandler(String deviceName, String sourceIp, String destinationIp, int destinationPort, long timeout, Config configuration) {
		this.deviceName = deviceName;
	}

	public void addHandlerListener(TCPPacketHandlerListener listener) {
		listeners.add(listener);
	}

	public void removeHandlerListener(TCPPacketHandlerListener listener) {
		listeners.remove(listener);
	}

	public void startListening() throws SubscriberException {
		throw new SubscriberException("No packet capture library is available for device '" + deviceName + "'");
	}

	public void startProcessing() {
	}

	public void stopListening() {
	}

	public void stopProcessing() {
	}
}
