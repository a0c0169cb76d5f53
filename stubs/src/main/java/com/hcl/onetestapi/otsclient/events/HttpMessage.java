// Stand-in for the host product's recorded HTTP message.
package com.hcl.onetestapi.otsclient.events;

import java.util.List;

public class HttpMessage {

	public enum HttpMessageType {
		REQUEST, RESPONSE
	}

	public static class Header {
		private final String m_name;
		private final String m_value;

		public Header(String name, String value) {
			m_name = name;
			m_value = value;
		}

		public String getName() {
			return m_name;
		}

		public String getValue() {
			return m_value;
		}
	}

	private final HttpMessageType m_type;
	private final String m_method;
	private final String m_requestUri;
	private final String m_version;
	private final int m_statusCode;
	private final List<Header> m_headers;
	private final byte[] m_body;
	private String m_reasonPhrase = "";

	public HttpMessage(HttpMessageType type, String method, String requestUri, String version, int statusCode, List<Header> headers, byte[] body) {
		m_type = type;
		m_method = method;
		m_requestUri = requestUri;
		m_version = version;
		m_statusCode = statusCode;
		m_headers = headers;
		m_body = body;
	}

	/** A message with the reason phrase of its status line (replies). */
	public HttpMessage(HttpMessageType type, String method, String requestUri, String version, int statusCode, String reasonPhrase, List<Header> headers, byte[] body) {
		this(type, method, requestUri, version, statusCode, headers, body);
		m_reasonPhrase = reasonPhrase;
	}

	public String getReasonPhrase() {
		return m_reasonPhrase;
	}

	public HttpMessageType getType() {
		return m_type;
	}

	public String getMethod() {
		return m_method;
	}

	public String getRequestUri() {
		return m_requestUri;
	}

	public String getVersion() {
		return m_version;
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	public List<Header> getHeaders() {
		return m_headers;
	}

	public byte[] getBody() {
		return m_body;
	}
}
