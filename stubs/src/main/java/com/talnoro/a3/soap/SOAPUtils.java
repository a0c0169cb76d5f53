// Stand-in for the host product's SOAP utilities.
package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.MessageFieldNode;

public final class SOAPUtils {

	private SOAPUtils() {
	}

	/**
	 * The SOAP operation named by a SOAPAction header or by the action parameter of a SOAP 1.2
	 * Content-Type: the text after the last '/' or '#', without quotes. Null when neither names one.
	 */
	public static String getSoapOperationName(MessageFieldNode soapAction, MessageFieldNode contentType, MessageFieldNode body) {
		String action = null;
		if (soapAction != null) {
			action = soapAction.getExpression();
		} else if (contentType != null && contentType.getExpression() != null) {
			for (String param : contentType.getExpression().split(";")) {
				String p = param.trim();
				if (p.toLowerCase().startsWith("action=")) {
					action = p.substring("action=".length());
				}
			}
		}
		if (action == null) {
			return null;
		}
		action = action.replace("\"", "").trim();
		String name = action.substring(Math.max(action.lastIndexOf('/'), action.lastIndexOf('#')) + 1);
		return name.isEmpty() ? null : name;
	}

	/** The last non-empty path segment of a URL or path, ignoring query and fragment; null if none. */
	public static String getOperationNameFromURL(String url) {
		if (url == null) {
			return null;
		}
		String path = url.split("[?#]", 2)[0];
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			path = slash < 0 ? "" : path.substring(slash);
		}
		String name = null;
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				name = segment;
			}
		}
		return name;
	}
}
