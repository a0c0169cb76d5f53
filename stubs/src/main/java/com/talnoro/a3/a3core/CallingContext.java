// Stand-in for the host product's calling context of a transport action.
package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

public interface CallingContext {

	Log getLog();

	/** An array whose first slot the transport fills with the endpoint it used; may be null. */
	String[] getEndpointDetails();

	ObjectCommunicatorImpl.SecurityToken getSecurityToken();
}
