// Stand-in for the host product's pass-through behaviours.
package com.talnoro.passthrough;

public enum PassThroughBehaviour {
	DISCARD, DELAY, SIMULATE_ERROR
}
