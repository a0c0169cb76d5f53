// Stand-in for the host product's packet capture connection listener.
package com.talnoro.packetcapture;

public interface TCPPacketHandlerListener extends TCPPacketExceptionListener {

	/** A captured TCP connection: the client's bytes in src, the server's in dst. */
	void tcpConnectionStarted(TCPBufferedDataStream srcDataStream, TCPBufferedDataStream dstDataStream, String connectionDescription);
}
