// Stand-in for the host product's packet capture error listener.
package com.talnoro.packetcapture;

public interface TCPPacketExceptionListener {

	void tcpExceptionOccured(Throwable e);
}
