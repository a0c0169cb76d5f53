// Stand-in for the host product's visitor callback.
package com.talnoro.lang;

/** Receives one value. */
@FunctionalInterface
public interface Visitor<T> {

	void visit(T t);
}
