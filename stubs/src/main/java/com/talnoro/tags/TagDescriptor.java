// Stand-in for the host product's tag descriptor.
package com.talnoro.tags;

/** How tags of one kind are shown and used. */
public interface TagDescriptor {

	String getDisplayName();

	String getDescription();

	int getPriority();

	boolean isReadOnly();
}
