// Stand-in for the host product's network port value.
package com.talnoro.a3.a3core;

public class Port {

	public enum IpProtocol {
		TCP, UDP
	}

	private final IpProtocol protocol;
	private final int port;

	protected Port(IpProtocol protocol, int port) {
		this.protocol = protocol;
		this.port = port;
	}

	public static Port valueOf(IpProtocol protocol, int port) {
		return new Port(protocol, port);
	}

	public IpProtocol getProtocol() {
		return protocol;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return protocol + ":" + port;
	}
}
