/*
 * Creates HttpWorker instances for the TCP server. The constructor builds one
 * HttpAuthenticationContext from the transport's server authentication configurations, and every
 * worker from createIPWorker shares that context along with the same response code and reason
 * phrase.
 */
package com.talnoro.a3.http.server;

import com.talnoro.a3.http.HttpTransport;
import com.talnoro.tcpserver.TCPWorker;
import com.talnoro.tcpserver.TCPWorkerFactory;

public class HttpWorkerFactory implements TCPWorkerFactory {
	private final HttpTransport m_transport;
	private final String m_responseCode;
	private final String m_reasonPhrase;
	private final HttpAuthenticationContext m_authenticationContext;
	
	public HttpWorkerFactory(HttpTransport transport, String responseCode, String reasonPhrase) {
		m_transport = transport;
		// Kept as given; each HttpWorker turns a null or empty code into "503".
		m_responseCode = responseCode;
		m_reasonPhrase = reasonPhrase;
		m_authenticationContext = new HttpAuthenticationContext();
		m_authenticationContext.initialise(transport.getTransportConfiguration().getServerSettings().getROAuthenticationConfigurations());
	}

	@Override
	public TCPWorker createIPWorker() {
		return new HttpWorker(m_transport, m_responseCode, m_reasonPhrase, m_authenticationContext);
	}
}
