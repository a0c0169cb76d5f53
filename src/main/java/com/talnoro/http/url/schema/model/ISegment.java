/*
 * Defines one piece of a parameterized URL, either a path or a query part. Each piece renders as
 * template text, says whether it is a literal or a parameter, and turns a raw value into text for
 * the URI.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.type.Type;

/**
 * Represents a path or a query part of a Parameterized URL. Each part can target a specific
 * GHTypes.
 *
 *
 */
public interface ISegment {

	public static final String DEFAULT_ENCODING = "UTF-8";

	String toString();

	boolean isParameterized();

	/**
	 * @return true if this segment and all of its siblings to it's right could be removed from the overall URL
	 * and provide a valid URL, else false. What this means is that the segment is optional.
	 */
	boolean isExpandable();

	boolean participateToPatternCreation();

	String getParameterName();

	String getLiteral();

	Type getType();

	/**
	 * In PathSegment this form returns the literal text. The two-argument form serves parameters
	 * only.
	 */
	String toPublishValue();

	/**
	 *
	 * @param data the input value in its raw State
	 * @param type the data target type.
	 * @return The converted value for a valid URI path or query
	 */
	String toPublishValue(Object data, Type type);

}
