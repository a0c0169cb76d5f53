// Stand-in for the host product's plug-in base class.
package com.talnoro.a3.plugins;

/** A plug-in: the host asks for its extensions and builds each one by its id. */
public abstract class A3Plugin {

	public abstract Iterable<A3Extension> getExtensions();

	public abstract Object getInstance(String extensionID);

	public String getDescription() {
		return getClass().getName();
	}
}
