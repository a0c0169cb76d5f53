// Stand-in for the host product's calling context factory.
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

public final class CallingContexts {

	private CallingContexts() {
	}

	public static CallingContext of(Log log, String[] endpointDetails, ObjectCommunicatorImpl.SecurityToken token) {
		return new CallingContext() {
			@Override
			public Log getLog() {
				return log;
			}

			@Override
			public String[] getEndpointDetails() {
				return endpointDetails;
			}

			@Override
			public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
				return token;
			}
		};
	}
}
