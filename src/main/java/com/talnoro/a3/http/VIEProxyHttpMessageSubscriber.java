/*
 * Records HTTP traffic through the recording (VIE) proxy named by the recording settings' external
 * proxy source, for the PROXY recording method. Starting adds a recording rule, built from the
 * filter's condition, to that proxy; the proxy sends what the rule records to the host's proxy
 * event server, which hands each request and reply to this subscriber. Progress and errors go to
 * the information listener under the monitor id.
 */
package com.talnoro.a3.http;

import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.hcl.onetestapi.otsclient.events.HttpMessage;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.http.message.filter.AggregatedFilter;
import com.talnoro.a3.http.utils.HttpRecordingSettings;
import com.talnoro.a3.http.utils.HttpUtils;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.ghTester.recordingstudio.providers.VIEProxyEventServer;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;

import java.util.UUID;

import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.HeaderGroup;

class VIEProxyHttpMessageSubscriber extends HttpMessageSubscriber {

	private final MonitorEventListener m_info;
	private final AggregatedFilter m_filter;
	private final HttpRecordingSettings m_recordingSettings;
	private final String m_monitorId;
	private final ObjectCommunicatorImpl.SecurityToken m_securityToken;

	/** The proxy and recording id of the rule while recording, else null. */
	private ExternalProxySource m_proxy;
	private String m_recordingId;

	VIEProxyHttpMessageSubscriber(MonitorEventListener info, MessageFormatter formatter, long timeout, String srcHost, String dstHost, int port,
			AggregatedFilter filter, HttpRecordingSettings recordingSettings, String monitorId, ObjectCommunicatorImpl.SecurityToken securityToken) {
		super(formatter, timeout, srcHost, dstHost, port, filter);
		m_info = info;
		m_filter = filter;
		m_recordingSettings = recordingSettings;
		m_monitorId = monitorId;
		m_securityToken = securityToken;
	}

	@Override
	protected void doStart() throws HttpSubscriberException {
		ExternalProxySource proxy = m_recordingSettings.getExternalProxySource();
		if (proxy == null) {
			String text = "No recording proxy is set for this transport"; //$NON-NLS-1$
			m_info.information(m_monitorId, text, 2, null);
			throw new HttpSubscriberException(text, null);
		}

		String recordingId = UUID.randomUUID().toString();
		Proxy.Rule.Builder rule = Proxy.Rule.newBuilder()
				.setType(Proxy.ProxyType.HTTP)
				.addActivities(Proxy.Activity.newBuilder()
						.setType(Proxy.Activity.Type.RECORDING)
						.setRecording(Proxy.RecordingActivity.newBuilder()
								.setId(recordingId)
								.setUrl(VIEProxyEventServer.getUrl())));
		if (m_filter.toCondition() != null) {
			rule.setCondition(m_filter.toCondition());
		}

		// Registered first, so nothing the rule records is missed.
		VIEProxyEventServer.addRecordingListener(recordingId, this::messageRecorded);
		try {
			proxy.addRule(rule.build(), m_securityToken);
		} catch (GHException e) {
			VIEProxyEventServer.removeRecordingListener(recordingId);
			String text = "The recording proxy did not accept the recording rule: " + e.getMessage(); //$NON-NLS-1$
			m_info.information(m_monitorId, text, 2, e);
			throw new HttpSubscriberException(text, e);
		}
		m_proxy = proxy;
		m_recordingId = recordingId;
		m_info.information(m_monitorId, "Recording through the proxy with rule " + recordingId, 0, null); //$NON-NLS-1$
	}

	@Override
	protected void doStop() {
		if (m_recordingId == null) {
			return;
		}
		VIEProxyEventServer.removeRecordingListener(m_recordingId);
		try {
			m_proxy.removeRule(m_recordingId, m_securityToken);
		} catch (GHException e) {
			m_info.information(m_monitorId, "The recording rule could not be removed from the proxy", 1, e); //$NON-NLS-1$
		}
		m_proxy = null;
		m_recordingId = null;
	}

	/** A request or reply the proxy recorded, decoded and handed to the listeners. */
	private void messageRecorded(String exchangeId, HttpMessage recorded, long recordedTime) {
		HeaderGroup headers = new HeaderGroup();
		for (HttpMessage.Header header : recorded.getHeaders()) {
			headers.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		byte[] body = recorded.getBody() == null ? new byte[0] : recorded.getBody();
		try {
			A3Message message;
			if (recorded.getType() == HttpMessage.HttpMessageType.REQUEST) {
				message = HttpUtils.decompileRequest(recorded.getMethod(), recorded.getRequestUri(), recorded.getVersion(), headers, body, formatter);
			} else {
				message = HttpUtils.decompileReply(Integer.toString(recorded.getStatusCode()), recorded.getReasonPhrase(), recorded.getVersion(), headers, body, formatter);
			}
			message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(recordedTime), NativeTypes.DATETIME.getType())); //$NON-NLS-1$
			message.addProperty("exchangeid", exchangeId); //$NON-NLS-1$
			fireMessageEvent(message);
		} catch (GHException e) {
			m_info.information(m_monitorId, "A message recorded by the proxy could not be decoded", 2, e); //$NON-NLS-1$
		}
	}
}
