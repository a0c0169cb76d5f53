// Stand-in for the host product's Automation Server recording event.
package com.hcl.onetestapi.otsclient.events;

/** One message recorded by a rule's recording activity. */
public class RecordingServerEvent {

	/** The recorded payload. */
	public static class RecordedMessage {
		private final HttpMessage m_httpMessage;

		public RecordedMessage(HttpMessage httpMessage) {
			m_httpMessage = httpMessage;
		}

		public HttpMessage getHttpMessage() {
			return m_httpMessage;
		}
	}

	private final String m_ruleId;
	private final RecordedMessage m_message;

	public RecordingServerEvent(String ruleId, HttpMessage message) {
		m_ruleId = ruleId;
		m_message = new RecordedMessage(message);
	}

	public String getRuleId() {
		return m_ruleId;
	}

	public RecordedMessage getMessage() {
		return m_message;
	}
}
