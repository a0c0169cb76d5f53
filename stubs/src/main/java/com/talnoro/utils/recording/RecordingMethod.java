// Stand-in for the host product's recording methods.
package com.talnoro.utils.recording;

import java.util.Arrays;
import java.util.List;

public enum RecordingMethod {
	PCAP, PROXY, ISTIO_PROXY;

	/** The user's default: the system property "recording.method" when it names one, else PROXY. */
	public static RecordingMethod getUsersDefault() {
		String name = System.getProperty("recording.method");
		for (RecordingMethod m : values()) {
			if (m.name().equals(name)) {
				return m;
			}
		}
		return PROXY;
	}

	/** The methods that can record HTTP. */
	public static List<RecordingMethod> getHttpMethods() {
		return Arrays.asList(values());
	}
}
