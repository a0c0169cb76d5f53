// Stand-in for the host product's provider that may throw a checked exception.
package com.talnoro.lang;

public interface ThrowingProvider<T, E extends Exception> {

	T get() throws E;
}
