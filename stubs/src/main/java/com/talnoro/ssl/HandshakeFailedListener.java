// Stand-in for the host product's listener for failed SSL handshakes.
package com.talnoro.ssl;

/** Told when an SSL handshake of a transport's connection fails. */
public interface HandshakeFailedListener {

	void onHandshakeFailed();
}
