/*
 * A query parameter that also reports whether it is a name-value pair.
 */
package com.talnoro.http.rest.sync;

public interface QueryParameter extends Parameter {
	boolean isNameValuePair();
}
