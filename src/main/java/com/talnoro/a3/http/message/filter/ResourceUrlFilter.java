/*
 * Matches the request target against a configured path and query using the chosen PathFilter mode,
 * and emits a condition whose type reflects that mode.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.utils.RequestLine;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.predic8.membrane.core.http.Request;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.core5.http.message.HeaderGroup;

/**
 * This filters on the Resource Url. If the Resource Url doesn't contain the correct value,
 * the messages will not be captured.
 */
public class ResourceUrlFilter extends AbstractFilter {

	private final URLParts parts;
	private final PathFilter subpathAction;

	public ResourceUrlFilter(URLParts parts, PathFilter subpathAction) {
		Condition.Builder condition = Condition.newBuilder();
		condition.setType(getConditionTypeForAction(subpathAction));
		// Only the normalised path goes into the condition; any query in the configured value is
		// left out.
		condition.setStringCondition(parts.getPath());
		if (PathFilter.ONLY_SUBPATHS == subpathAction) {
			// ALLOW_SUBPATHS and ONLY_SUBPATHS both map to URL_PREFIX, so this property is what
			// tells them apart in the condition.
			condition.setPropertyName("Only subpaths");
		}
		addCondition(condition.build());

		this.parts = parts;
		this.subpathAction = subpathAction;
	}

	private Condition.Type getConditionTypeForAction(PathFilter action) {
		if (action != null)
			switch (action) {
			case EXACT_PATH:
				return Condition.Type.URL;
			case PATH_TEMPLATE:
				return Condition.Type.URL_TEMPLATE;
			default:
				break;
			}
		// Null and both subpath modes fall through to here.
		return Condition.Type.URL_PREFIX;
	}

	@Override
	public boolean accept(Request reqMsg) {
		return parts.isEqualToPathQuery(reqMsg.getPathAndQuery(), subpathAction);
	}

	@Override
	public boolean accept(RequestLine requestLine, HeaderGroup headers, byte[] body) {
		// An empty or null configured path accepts every request in this variant, while the
		// Request variant above always compares.
		if (!StringUtils.isEmpty(parts.getRawResourcePath())) {
			return parts.isEqualToPathQuery(requestLine.getResourceURI(), subpathAction);
		}

		return true;
	}

}
