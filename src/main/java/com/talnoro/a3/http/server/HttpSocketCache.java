/*
 * A socket cache whose wrappers, when disposed, answer the client with an HTTP status response and
 * close the socket. The code and reason phrase held here are passed to each wrapper as it is
 * created.
 */
package com.talnoro.a3.http.server;

import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;

import java.net.Socket;

import org.apache.commons.lang.StringUtils;

public class HttpSocketCache extends TCPSocketCache {
	private String	m_responseCode;
	private String	m_reasonPhrase;

	public HttpSocketCache(String responseCode, String reasonPhrase) {
		m_responseCode = responseCode;
		m_reasonPhrase = reasonPhrase;
	}

	@Override
	protected TCPSocketWrapper createSocketWrapper(Socket socket, String id, long timeout)
	{
		// Each wrapper keeps the values current at creation, so a later setter call affects only
		// sockets wrapped afterwards.
		return new HttpSocketWrapper(socket, id, timeout, m_responseCode, m_reasonPhrase);
	}

	public String getResponseCode() {
		return m_responseCode;
	}

	public void setResponseCode(String responseCode) {
		// Blank or null input is ignored, keeping the previous code; setReasonPhrase follows the
		// same rule.
		if (StringUtils.isNotBlank(responseCode)) {
			m_responseCode = responseCode;
		}
	}

	public String getReasonPhrase() {
		return m_reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		if (StringUtils.isNotBlank(reasonPhrase)) {
			m_reasonPhrase = reasonPhrase;
		}
	}
}
