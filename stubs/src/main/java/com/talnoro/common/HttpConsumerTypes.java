// Stand-in for the host product's HTTP consumer type enum.
package com.talnoro.common;

/** How an HTTP consumer subscribes; the name (toString) is what is stored as consumerType. */
public enum HttpConsumerTypes {
	Watch,
	Participate
}
