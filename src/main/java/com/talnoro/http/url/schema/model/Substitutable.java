/*
 * Lets one model element decide whether another element of its kind fits in its place.
 */
package com.talnoro.http.url.schema.model;

interface Substitutable<T>  {
    public boolean isSubstitutableFor(T implementation);
}
