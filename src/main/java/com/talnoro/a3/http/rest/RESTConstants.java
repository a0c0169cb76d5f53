/*
 * String identifiers for the REST node formatter and the REST field expander.
 */
package com.talnoro.a3.http.rest;

public class RESTConstants {

	public static final String NODE_FORMATTER_ID = "rest_nodeformatter";
	public static final String FIELD_EXPANDER_ID = "rest_fieldexpander";

	private RESTConstants() {}
}
