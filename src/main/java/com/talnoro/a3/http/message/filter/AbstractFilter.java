/*
 * Base for request filters that test a message in either of two request shapes and also carry a
 * Condition describing the same rule; subclasses call addCondition from their constructors, and
 * the part counts feed priority ranking.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;

import org.apache.hc.core5.http.message.HeaderGroup;

public abstract class AbstractFilter {

	/**
	 * Null until the first addCondition, so a filter that never adds one returns null from
	 * toCondition.
	 */
	private Condition m_condition;

	public abstract boolean accept(Request reqMsg);

	public abstract boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body);

	public Condition toCondition() {
		return m_condition;
	}

	/**
	 * Chains left-nested: adding c1, c2, c3 yields AND(AND(c1, c2), c3).
	 */
	protected final void addCondition(Condition condition) {
		if (m_condition == null) {		
			m_condition = condition;
		}
		else {
			Condition.Builder builder = Condition.newBuilder();
			builder.setType(Condition.Type.AND);
			builder.setFirstCondition(m_condition);
			builder.setSecondCondition(condition);
			m_condition = builder.build();
		}
	}
	
	protected int getNumberOfFilterParts() {
		return 1;
	}

	protected int getNumberOfHeaderFilterParts() {
		return 0;
	}

}
