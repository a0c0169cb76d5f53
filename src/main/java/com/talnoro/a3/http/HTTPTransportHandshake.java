/*
 * Responds to a failed SSL handshake by telling the HTTP transport it was built with to
 * reinitialise itself.
 */
package com.talnoro.a3.http;

import com.talnoro.ssl.HandshakeFailedListener;

class HTTPTransportHandshake implements HandshakeFailedListener {
	
    private HttpTransport m_t;
    
    public HTTPTransportHandshake(HttpTransport t) {
        this.m_t = t;
    }

    @Override
	public void onHandshakeFailed() {
    	m_t.reinitialise();
    }
}
