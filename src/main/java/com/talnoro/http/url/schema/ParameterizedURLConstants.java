package com.talnoro.http.url.schema;

/**
 * The constant values used by parameterized urls
 * 
 */
public final class ParameterizedURLConstants {

	/**
	 * The open parameter string (declaring a parameter in a url follows the following format: {@code {<parameter_name>}}
	 */
	public static final String PARAMETER_OPENER = "{";

	/**
	 * The close parameter string (declaring a parameter in a url follows the following format: {@code {<parameter_name>}}
	 */
	public static final String PARAMETER_CLOSER = "}";

}
