package com.talnoro.http.url.schema;

/**
 * Constants used in the web url project
 * 
 */
public class WebUrlConstants {

	/**
	 * The id of the datagrid field node formatter used to render query/path parameters
	 */
	public static final String NODE_FORMATTER_ID = "rest_nodeformatter";

	/**
	 * The id of the datagrid field expander used to expand query/path parameters into key value rows
	 */
	public static final String FIELD_EXPANDER_ID = "rest_fieldexpander";

	/**
	 * Holds constants only, so it is never instantiated.
	 */
	private WebUrlConstants() {
		// not allowed
	}

}
