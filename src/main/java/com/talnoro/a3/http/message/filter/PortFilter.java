/*
 * Contributes a PORT condition holding the given number while accepting every message, so it
 * narrows only the generated Condition, not the accept results.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;

import org.apache.hc.core5.http.message.HeaderGroup;

/**
 * This filter will simply return the condition to look for a destination port.
 * It doesn't filter anything by it self and should always accept all messages.
 */
public class PortFilter extends AbstractFilter {

	public PortFilter(int port) {
		Condition.Builder condition = Condition.newBuilder();
		condition.setType(Condition.Type.PORT);
		// The int is stored as given with no range check, so 0 or 70000 pass through unchanged.
		condition.setIntCondition(port);
		addCondition(condition.build());
	}

	@Override
	public boolean accept(Request reqMsg) {
    	return true;
    }

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
	   	return true;
	}

}
