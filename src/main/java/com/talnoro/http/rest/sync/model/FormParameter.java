/*
 * A form parameter that also carries a collection format string.
 */
package com.talnoro.http.rest.sync.model;

public interface FormParameter extends Parameter {
    String getCollectionFormat();
}
