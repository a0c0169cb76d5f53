// Stand-in for the host product's recording proxy event server.
package com.talnoro.ghTester.recordingstudio.providers;

import com.hcl.onetestapi.otsclient.events.HttpMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives what recording proxies record and hands each message to the listener registered
 * for the recording (the id of a rule's recording activity).
 */
public final class VIEProxyEventServer {

	/** Receives the messages of one recording. */
	public interface RecordingListener {
		/** One recorded request or reply; a request and its reply share the exchange id. */
		void messageRecorded(String exchangeId, HttpMessage message, long recordedTime);
	}

	private static final Map<String, RecordingListener> RECORDINGS = new ConcurrentHashMap<>();

	public static void addRecordingListener(String recordingId, RecordingListener listener) {
		RECORDINGS.put(recordingId, listener);
	}

	public static void removeRecordingListener(String recordingId) {
		RECORDINGS.remove(recordingId);
	}

	/** The address proxies send recordings to. */
	public static String getUrl() {
		String address = getConfiguredBindAddress();
		return "vie-events://" + (address == null ? "127.0.0.1" : address); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** What a proxy sends for a recording; false when no listener has that recording. */
	public static boolean deliver(String recordingId, String exchangeId, HttpMessage message, long recordedTime) {
		RecordingListener listener = RECORDINGS.get(recordingId);
		if (listener == null) {
			return false;
		}
		listener.messageRecorded(exchangeId, message, recordedTime);
		return true;
	}

	/** System property holding the address the event server binds to. */
	public static final String BIND_ADDRESS_PROPERTY = "vie.event.server.bind.address";

	private VIEProxyEventServer() {
	}

	/** The configured bind address, or null when none is set. */
	public static String getConfiguredBindAddress() {
		String address = System.getProperty(BIND_ADDRESS_PROPERTY);
		return address == null || address.trim().isEmpty() ? null : address.trim();
	}
}
