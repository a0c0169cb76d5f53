/*
 * Records HTTP traffic through the recording (VIE) proxy named by the recording settings' external
 * proxy source, for the PROXY recording method. Recording through the proxy belongs to the
 * recording work (issue 5); until that is in place, starting this subscriber reports that the
 * proxy recording is not available.
 */
package com.talnoro.a3.http;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.http.message.filter.AggregatedFilter;
import com.talnoro.a3.http.utils.HttpRecordingSettings;
import com.talnoro.eventmonitor.MonitorEventListener;

class VIEProxyHttpMessageSubscriber extends HttpMessageSubscriber {

	private final MonitorEventListener m_info;
	private final AggregatedFilter m_filter;
	private final HttpRecordingSettings m_recordingSettings;
	private final String m_monitorId;
	private final ObjectCommunicatorImpl.SecurityToken m_securityToken;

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
		String text = "Recording through the proxy is not available"; //$NON-NLS-1$
		m_info.information(m_monitorId, text, 2, null);
		throw new HttpSubscriberException(text, null);
	}

	@Override
	protected void doStop() {
		// nothing was started
	}
}
