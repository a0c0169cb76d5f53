// Stand-in for the host product's source of an external recording proxy.
package com.talnoro.a3.a3utils;

import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.talnoro.utils.throwable.GHException;

/** Identifies a proxy, outside the product, that records traffic for a transport. */
public interface ExternalProxySource {

	/** Adds a rule to the proxy; a rule is known by the id of its first activity's recording. */
	void addRule(Proxy.Rule rule, ObjectCommunicatorImpl.SecurityToken token) throws GHException;

	void removeRule(String ruleId, ObjectCommunicatorImpl.SecurityToken token) throws GHException;
}
