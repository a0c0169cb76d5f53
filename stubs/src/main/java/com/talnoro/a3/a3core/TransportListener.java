// Stand-in for the host product's transport listener.
package com.talnoro.a3.a3core;

public interface TransportListener {

	void onMessage(TransportEvent event);

	void destroy();
}
