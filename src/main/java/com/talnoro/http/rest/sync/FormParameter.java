/*
 * A form parameter that also reports a collection format string.
 */
package com.talnoro.http.rest.sync;

public interface FormParameter extends Parameter {
	String getCollectionFormat();
}
