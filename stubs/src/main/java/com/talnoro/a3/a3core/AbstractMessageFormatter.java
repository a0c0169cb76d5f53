// Stand-in for the host product's message formatter base.
package com.talnoro.a3.a3core;

/** A formatter that, unless overridden, is described by its id, not deprecated and not dynamic. */
public abstract class AbstractMessageFormatter implements MessageFormatter {

	public String getDescription() {
		return getID();
	}

	public boolean isDeprecated() {
		return false;
	}

	@Override
	public boolean isDynamic() {
		return false;
	}
}
