// Stand-in for the host product's recording (VIE) proxy.
package com.greenhat.vie.comms.proxy;

import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.hcl.onetestapi.otsclient.events.HttpMessage;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.ghTester.recordingstudio.providers.VIEProxyEventServer;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * A recording proxy outside the product. It keeps the rules added to it (refusing a caller whose
 * token differs from its own, when it has one), and sends the request and reply of each exchange
 * passed through it to the event server for every recording activity of a rule whose condition
 * the request meets.
 */
public class RecordingProxy implements ExternalProxySource {

	private final String m_token;
	private final Map<String, Proxy.Rule> m_rules = new LinkedHashMap<>();
	private final AtomicLong m_exchanges = new AtomicLong();

	/** A proxy that asks callers for the given token, or for none when it is null. */
	public RecordingProxy(String token) {
		m_token = token;
	}

	@Override
	public synchronized void addRule(Proxy.Rule rule, ObjectCommunicatorImpl.SecurityToken token) throws GHException {
		checkToken(token);
		String id = rule.getActivities(0).getRecording().getId();
		if (m_rules.containsKey(id)) {
			throw new GHException("A rule with id " + id + " exists", null);
		}
		m_rules.put(id, rule);
	}

	@Override
	public synchronized void removeRule(String ruleId, ObjectCommunicatorImpl.SecurityToken token) throws GHException {
		checkToken(token);
		if (m_rules.remove(ruleId) == null) {
			throw new GHException("No rule with id " + ruleId, null);
		}
	}

	public synchronized Map<String, Proxy.Rule> getRules() {
		return new LinkedHashMap<>(m_rules);
	}

	private void checkToken(ObjectCommunicatorImpl.SecurityToken token) throws GHException {
		if (m_token != null && (token == null || !m_token.equals(token.getValue()))) {
			throw new GHException("The proxy refused the security token", null);
		}
	}

	/** An exchange with host:port passing through the proxy; returns how many recordings got it. */
	public int exchange(String host, int port, HttpMessage request, HttpMessage reply) {
		String exchangeId = Long.toString(m_exchanges.incrementAndGet());
		List<Proxy.Activity> recordings = new ArrayList<>();
		for (Proxy.Rule rule : getRules().values()) {
			if (rule.getCondition() == null || meets(rule.getCondition(), host, port, request)) {
				for (Proxy.Activity activity : rule.getActivitiesList()) {
					if (activity.getType() == Proxy.Activity.Type.RECORDING) {
						recordings.add(activity);
					}
				}
			}
		}
		long time = System.currentTimeMillis();
		for (Proxy.Activity activity : recordings) {
			VIEProxyEventServer.deliver(activity.getRecording().getId(), exchangeId, request, time);
			VIEProxyEventServer.deliver(activity.getRecording().getId(), exchangeId, reply, System.currentTimeMillis());
		}
		return recordings.size();
	}

	private static boolean meets(Proxy.Condition c, String host, int port, HttpMessage request) {
		String uri = request.getRequestUri();
		String path = uri.indexOf('?') < 0 ? uri : uri.substring(0, uri.indexOf('?'));
		String s = c.getStringCondition();
		switch (c.getType()) {
			case AND:
				return meets(c.getFirstCondition(), host, port, request) && meets(c.getSecondCondition(), host, port, request);
			case HOST:
				return s.equalsIgnoreCase(host);
			case PORT:
				return c.getIntCondition() == port;
			case METHOD:
				return s.equals(request.getMethod());
			case URL:
				return path.equals(s);
			case URL_PREFIX:
				boolean sub = path.startsWith(s.endsWith("/") ? s : s + "/");
				return sub || (path.equals(s) && !"Only subpaths".equals(c.getPropertyName()));
			case URL_TEMPLATE:
				String[] parts = s.split("\\{[^/}]*\\}", -1);
				StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
				for (int i = 1; i < parts.length; i++) {
					regex.append("[^/]+").append(Pattern.quote(parts[i]));
				}
				return path.matches(regex.toString());
			case HEADER:
				for (HttpMessage.Header header : request.getHeaders()) {
					if (header.getName().equalsIgnoreCase(c.getHeaderName()) && header.getValue().equals(s)) {
						return true;
					}
				}
				return false;
			default:
				return false;
		}
	}
}
