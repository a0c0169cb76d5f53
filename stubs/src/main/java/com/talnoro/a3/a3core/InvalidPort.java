// Stand-in for the host product's invalid port value.
package com.talnoro.a3.a3core;

/** A port whose text could not be read as a number. */
public class InvalidPort extends Port {

	private final String portString;

	public InvalidPort(String portString) {
		super(IpProtocol.TCP, -1);
		this.portString = portString;
	}

	@Override
	public String toString() {
		return portString;
	}
}
