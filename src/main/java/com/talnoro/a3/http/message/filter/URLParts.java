/*
 * Splits a configured resource path into a normalised path and an optional query, then compares
 * actual request targets against them. The comparison is tried on the raw strings first and, if
 * that fails, again after UTF-8 URL decoding of all three values.
 */
package com.talnoro.a3.http.message.filter;

import com.talnoro.a3.http.pathtemplate.PathTemplate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class URLParts {
	/**
	 * Null or "" becomes "/", and "a/b" becomes "/a/b"; an existing leading slash is kept.
	 */
	private static String normalisePath(String part) {
		if (StringUtils.isEmpty(part)) {
			return "/";
		}
		if (part.startsWith("/")) {
			return part;
		}
		return "/" + part;
	}

	private final String rawResourcePath;
	private final String path;
	private final String query;

	public URLParts(String rawResourcePath) {
		this.rawResourcePath = rawResourcePath;

		String pathQuery = normalisePath(rawResourcePath);

		// Splits at the first '?': "a/b?x=1" gives path "/a/b" and query "x=1", while a trailing
		// "?" gives an empty query rather than null.
		int index = pathQuery.indexOf('?');
		if (index != -1) {
			path = pathQuery.substring(0, index);
			query = pathQuery.substring(index + 1);
		} else {
			this.path = pathQuery;
			this.query = null;
		}
	}

	public String getRawResourcePath() {
		return rawResourcePath;
	}

	public String getPathQuery() {
		return query == null ? path : path + '?' + query;
	}

	public String getQuery() {
		return query;
	}

	public String getPath() {
		return path;
	}

	boolean isEqualToPathQuery(String actual, PathFilter subpaths) {
		return isEqual(path, query, actual, subpaths);
	}

	public static boolean isEqual(String path, String actual, PathFilter subpaths) {
		return isEqual(path, null, actual, subpaths);
	}

	public static boolean isEqual(String expectedPath, String expectedQuery, String actualPathQuery, PathFilter subpaths) {
		if (isPathMatch(expectedPath, subpaths, actualPathQuery) &&
				isQueryMatch(expectedQuery, actualPathQuery))
			return true;

		else {
			try {
				// URLDecoder also turns '+' into a space, so "/a+b" can match an expected "/a b"
				// on this second pass.
				actualPathQuery = canonical(actualPathQuery);
				expectedPath = canonical(expectedPath);
				expectedQuery = canonical(expectedQuery);
				if (isPathMatch(expectedPath, subpaths, actualPathQuery) &&
						isQueryMatch(expectedQuery, actualPathQuery)) {
					return true;
				}
				return false;
			} catch (UnsupportedEncodingException e) {
				Logger.getLogger(ResourceUrlFilter.class.getName()).log(Level.WARNING,
						"Encoding argument passed to URLDecoder not supported", e);
				return false;
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
	}

	private static String canonical(String actualPathQuery) throws UnsupportedEncodingException {
		if (actualPathQuery != null) {
			actualPathQuery = URLDecoder.decode(actualPathQuery, "UTF-8");
		}
		return actualPathQuery;
	}

	/**
	 * Passes only when the expected query is the entire text after the first '?'. For "/a?x=1" and
	 * "x=1", the '?' at index 2 plus one gives 3, and 6 minus 3 is also 3, so it matches;
	 * "/a?yx=1" gives 3 against 4 and fails.
	 */
	private static boolean isQueryMatch(String expected, String actualPathQuery) {
		if (expected == null) {
			return true;
		}

		if (!actualPathQuery.endsWith(expected)) {
			return false;
		}

		if (actualPathQuery.indexOf('?') + 1 == (actualPathQuery.length() - expected.length())) {
			return true;
		}
		return false;
	}

	private static boolean isPathMatch(String expected, PathFilter subpaths, String actualPathQuery) {
		if (actualPathQuery == null) {
			actualPathQuery = "";
		}

		if (expected == null) {
			expected = "";
		}

		// A template is matched whole against the actual path, as PathTemplateFilter does.
		if (subpaths == PathFilter.PATH_TEMPLATE) {
			return new PathTemplate(expected).matches(new URLParts(actualPathQuery).getPath(), null);
		}

		// This is a plain character prefix, so with ALLOW_SUBPATHS "/a" also accepts "/ab".
		if (actualPathQuery.startsWith(expected)) {
			switch (subpaths) {
			case EXACT_PATH:
				return isExactPath(expected, actualPathQuery);
			case ALLOW_SUBPATHS:
				return true;
			case ONLY_SUBPATHS:
				return !isExactPath(expected, actualPathQuery);
			}
		}

		return false;
	}

	private static boolean isExactPath(String expect, String actualPathQuery) {
		// The prefix check in the caller keeps charAt in range. "/a" counts as exact for "/a" and
		// "/a?x" but not for "/a/b".
		if (actualPathQuery.length() == expect.length() || actualPathQuery.charAt(expect.length()) == '?') {
			return true;
		}

		return false;
	}

}
