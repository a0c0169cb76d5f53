// Stand-in for the host product's message envelope (header and body of one message).
package com.talnoro.a3.a3utils;

/** A message as its header and its body. */
public interface Envelope<T> {

	T getHeader();

	T getBody();
}
