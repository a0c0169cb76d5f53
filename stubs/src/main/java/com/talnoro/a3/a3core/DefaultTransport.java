// Stand-in for the host product's transport base class.
package com.talnoro.a3.a3core;

import com.talnoro.passthrough.Supervisor;

/** Name and port override of a transport; no supervisor and no pass-through unless overridden. */
public abstract class DefaultTransport implements Transport {

	private String id;
	private String displayName = "";
	private int transportPortOverride = -1;

	@Override
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** The port an environment override forces on the transport's server, or -1 for none. */
	public int getTransportPortOverride() {
		return transportPortOverride;
	}

	public void setTransportPortOverride(int port) {
		transportPortOverride = port;
	}

	@Override
	public void reinitialise() {
	}

	@Override
	public Supervisor getSupervisor() {
		return null;
	}

	@Override
	public PassThroughConfiguration supportsPassThrough() {
		return PassThroughConfiguration.PASS_THROUGH_DISABLED;
	}
}
