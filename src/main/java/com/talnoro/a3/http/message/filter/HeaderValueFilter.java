/*
 * Requires named headers to start with expected values, ignoring case, and records each pair as an
 * ANDed HEADER condition. Call addHeaderFilter before accept; with no pairs every message passes.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.HeaderGroup;

/**
 * This filters on a header value. If the header doesn't contain the correct value, 
 * the messages will not be captured.
 */
public class HeaderValueFilter extends AbstractFilter {
	/**
	 * One expected value per header name; adding a name again replaces its value here, while
	 * another condition is still ANDed onto the chain.
	 */
	private final Map<String, String> m_nameToValue = new HashMap<String, String>();

	public void addHeaderFilter(String name, String value) {
		m_nameToValue.put(name, value);
		
		Condition.Builder condition = Condition.newBuilder();
		condition.setType(Condition.Type.HEADER);
		condition.setHeaderName(name);
		condition.setStringCondition(value);
		addCondition(condition.build());
	}

	@Override
	public boolean accept(Request reqMsg) {
		// Only the first value of each named header is checked in this variant.
		for (Entry<String, String> nameToValue : m_nameToValue.entrySet()) {
			if (reqMsg.getHeader().getFirstValue(nameToValue.getKey()) == null) {
				return false;
			}
		
			String headerValue = reqMsg.getHeader().getFirstValue(nameToValue.getKey());
			if (headerValue == null || doesntMatch(headerValue, nameToValue)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
		// Every header with the name must match here, so a single non-matching repeat rejects the
		// message.
		for (Entry<String, String> nameToValue : m_nameToValue.entrySet()) {
			if (!headers.containsHeader(nameToValue.getKey())) {
				return false;
			}

			Header[] h = headers.getHeaders(nameToValue.getKey());
			
			if (h == null) {
				continue;
			}
			
			for (Header header : h) {
				if (header.getValue() == null || doesntMatch(String.valueOf(header.getValue()), nameToValue)) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Counts as one header part whatever the number of pairs, which matters when aggregates are
	 * ranked.
	 */
	@Override
	protected int getNumberOfHeaderFilterParts() {
		return 1;
	}

	/* Returns true when the text does NOT match the expected value */
	private boolean doesntMatch(String text, Entry<String, String> nameToValue) {
		return !StringUtils.startsWithIgnoreCase(text, nameToValue.getValue());
	}

}
