/*
 * Matches requests against a path template: the constructor parses the template and records it as
 * a URL_TEMPLATE condition, and each accept splits the request target into path and query with
 * URLParts before asking the template.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.pathtemplate.PathTemplate;
import com.talnoro.a3.http.utils.RequestLine;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;

import org.apache.hc.core5.http.message.HeaderGroup;

public final class PathTemplateFilter extends AbstractFilter {
	private final PathTemplate template;

	public PathTemplateFilter(String template) {
		this.template = new PathTemplate(template);

		addCondition(createTemplateCondition(template));
	}

	@Override
	public boolean accept(Request reqMsg) {
		// Null is rejected here, whereas the RequestLine variant lets URLParts turn a null target
		// into the path "/".
		if (reqMsg.getPathAndQuery() == null) {
			return false;
		}

		return matches(reqMsg.getPathAndQuery());
	}

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
		return matches(requestLine.getResourceURI());
	}

	private boolean matches(String pathAndQuery) {
		// "/a/b?x=1" splits into path "/a/b" and query "x=1"; without a '?' the query is null.
		URLParts parts = new URLParts(pathAndQuery);
		return template.matches(parts.getPath(), parts.getQuery());
	}

	private Condition createTemplateCondition(String template) {
		Condition.Builder condition = Condition.newBuilder();
		condition.setType(Condition.Type.URL_TEMPLATE);
		condition.setStringCondition(template);
		return condition.build();
	}
}
