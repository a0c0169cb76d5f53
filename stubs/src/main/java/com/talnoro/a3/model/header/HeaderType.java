// Stand-in for the host product's kinds of transport header.
package com.talnoro.a3.model.header;

public enum HeaderType {
	PRODUCER, SEND_REQUEST, CONSUMER, MONITOR, BROWSER_SETTINGS, RECEIVE_REQUEST, RESPONSE, SEND_REPLY, RECEIVE_REPLY
}
