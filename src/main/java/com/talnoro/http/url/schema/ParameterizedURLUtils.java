package com.talnoro.http.url.schema;

/**
 * Various parameterized URL helper methods
 * 
 */
public final class ParameterizedURLUtils {

	/**
	 * Add a parameter opener and closer (curly brackets) to the given string
	 * 
	 * @param string
	 * @return the updated string
	 */
	public static String addCurlies(String string) {
		// Null is rejected rather than turned into the text "null" by the builder.
		if(string == null) {
			throw new IllegalArgumentException("Stirng cannot be null");
		}
		
		return new StringBuilder(ParameterizedURLConstants.PARAMETER_OPENER).append(string).append(ParameterizedURLConstants.PARAMETER_CLOSER).toString();
	}

	/**
	 * Remove a parameter opener and closer (curly brackets) from the given string if they exist
	 * 
	 * @param string
	 * @return the updated string
	 */
	public static String removeCurlies(String string) {
		if(string == null) {
			throw new IllegalArgumentException("Stirng cannot be null");
		}
		
		// Both brackets must be present; "{id" or "id}" is returned unchanged. "{}" becomes the
		// empty string.
		if(string.startsWith(ParameterizedURLConstants.PARAMETER_OPENER) && string.endsWith(ParameterizedURLConstants.PARAMETER_CLOSER)) {
			return string.substring(1, string.length()-1);
		}
		
		return string;
	}

}
