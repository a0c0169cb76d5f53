/*
 * Matches requests by HTTP method, storing the enum constant's name as a METHOD condition and
 * comparing that name to the request's method string.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.talnoro.utils.http.HTTPMethod;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;

import org.apache.hc.core5.http.message.HeaderGroup;

public class HttpMethodFilter extends AbstractFilter {

	private final HTTPMethod methodToFilter;

	/**
	 * A null method throws NullPointerException here through name().
	 */
	public HttpMethodFilter(HTTPMethod methodToFilter) {
		this.methodToFilter = methodToFilter;

		Condition.Builder condition = Condition.newBuilder();
		condition.setType(Condition.Type.METHOD);
		condition.setStringCondition(methodToFilter.name());
		addCondition(condition.build());
	}

	@Override
	public boolean accept(Request reqMsg) {
		// Exact, case-sensitive comparison: "GET" matches but "get" does not.
		return methodToFilter.name().equals(reqMsg.getMethod());
	}

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
		return methodToFilter.name().equals(requestLine.getMethod());
	}

}
