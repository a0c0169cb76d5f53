/*
 * Overrides dispose so that disposing sends the stored HTTP status response to the client and
 * closes the socket. Any exception raised while sending is ignored, so disposal does not report
 * it.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.tcpserver.TCPSocketWrapper;

import java.net.Socket;

class HttpSocketWrapper extends TCPSocketWrapper {
	private final String	m_responseCode;
	private final String	m_reasonPhrase;

	HttpSocketWrapper(Socket socket, String id, long timeout, String responseCode, String reasonPhrase)
	{
		super(socket, id, timeout);
		m_responseCode = responseCode;
		m_reasonPhrase = reasonPhrase;
	}

	@Override
	public void dispose()
	{
		try
		{
			HttpUtils.sendServerResponseAndCloseSocket(getSocket(), m_responseCode, m_reasonPhrase);
		}
		catch (Exception e)
		{
			// ignore
		}
	}
}
