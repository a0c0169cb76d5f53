/*
 * Contributes a destination-host condition while accepting every message, so inside an aggregate
 * it shapes only the Condition, never the accept result. Instances come only from the two
 * factories, which reject null and wrap any build failure in IllegalArgumentException.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.talnoro.licence.Product;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.greenhat.vie.comms.proxy.util.HostConditionBuilder;
import com.predic8.membrane.core.http.Request;

import org.apache.hc.core5.http.message.HeaderGroup;

/**
 * This filter will simply return the condition to look for a destination host.
 * It doesn't filter anything by it self and should always accept all messages.
 */
public class HostFilter extends AbstractFilter {

	/**
	 * Builds the conditions through HostConditionBuilder and excludes source matching whenever
	 * matchSourceHosts returns false.
	 */
	public static HostFilter forHostAndAliases(String destHost) {
		if (destHost == null) {
			throw new IllegalArgumentException("destHost cannot be null");
		}

		try {
			return new HostFilter(new HostConditionBuilder().excludeSourceMatching(!matchSourceHosts()).buildHostConditions(destHost));
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Unable to build host condition for: " + destHost, e);
		}
	}

	/**
	 * Produces a single HOST condition holding the given string, with no alias handling.
	 */
	public static HostFilter forHost(String destHost) {
		if (destHost == null) {
			throw new IllegalArgumentException("destHost cannot be null");
		}

		Condition.Builder condition = Condition.newBuilder();
		condition.setType(Condition.Type.HOST);
		condition.setStringCondition(destHost);

		try {
			return new HostFilter(condition.build());
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Unable to build host condition for: " + destHost, e);
		}
	}

	private HostFilter(Condition cond) {
		addCondition(cond);
	}

	@Override
	public boolean accept(Request reqMsg) {
    	return true;
    }

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
	   	return true;
	}

	/**
	 * False only when the running product is an agent and the HTTP_SRC_HOST_RULE_CONDITIONS
	 * environment variable is not exactly "enabled"; any other combination returns true.
	 */
	private static boolean matchSourceHosts() {
		if (Product.getProduct().isAgent() && !"enabled".equals(System.getenv("HTTP_SRC_HOST_RULE_CONDITIONS"))) {
			return false;
		}
			
		return true;
	}

}
