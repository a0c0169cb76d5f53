// Stand-in for the host product's HTTP method enum.
package com.talnoro.utils.http;

public enum HTTPMethod {
	GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH;

	/** The method named s (any case, surrounding blanks ignored), or defaultMethod when none is. */
	public static HTTPMethod valueOf(String s, HTTPMethod defaultMethod) {
		if (s != null) {
			String name = s.trim();
			for (HTTPMethod m : values()) {
				if (m.name().equalsIgnoreCase(name)) {
					return m;
				}
			}
		}
		return defaultMethod;
	}

	/** Whether s names a method exactly (upper case, as on a request line). */
	public static boolean isValue(String s) {
		for (HTTPMethod m : values()) {
			if (m.name().equals(s)) {
				return true;
			}
		}
		return false;
	}
}
