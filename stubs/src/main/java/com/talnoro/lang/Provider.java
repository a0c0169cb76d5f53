// Stand-in for the host product's value provider.
package com.talnoro.lang;

public interface Provider<T> {

	T get();
}
