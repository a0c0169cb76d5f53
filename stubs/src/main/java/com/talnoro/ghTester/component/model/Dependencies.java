// Stand-in for the host product's resource dependencies.
package com.talnoro.ghTester.component.model;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ids of the resources an operation depends on. */
public class Dependencies {

	private final Set<String> ids = new LinkedHashSet<>();

	/** The ids themselves, to change in place. */
	public Set<String> mutable() {
		return ids;
	}
}
