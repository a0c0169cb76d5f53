// Stand-in for the host product's monitored message direction.
package com.talnoro.eventmonitor;

public enum DirectionType {
	UNKNOWN, REQUEST, REPLY
}
