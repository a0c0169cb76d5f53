// Stand-in for the host product's message: an ordered list of named fields.
package com.talnoro.a3.a3core;

public interface Message extends Iterable<MessageField> {

	int size();

	boolean isEmpty();

	MessageField get(int index);

	/** The first field called name, or null. */
	MessageField get(String name);

	/** The first field called name, or null. */
	MessageField getChild(String name);

	/** The instance-th field (0-based) called name, or null. */
	MessageField getChild(String name, int instance);

	/** The field at the path of names through nested messages, or null. */
	MessageField getChild(String[] path);

	/** The value, as text, of the field at the path, or null. */
	String getChildString(String[] path);

	/** The message value of the first field called name, or null. */
	Message getChildMessage(String name);

	/** How many fields are called name. */
	int getInstanceCount(String name);

	void add(MessageField field);

	/** Adds a field of the given name and value. */
	void add(String name, Object value);

	/** Removes the first field called name; returns it, or null. */
	MessageField remove(String name);

	boolean remove(MessageField field);

	void clear();
}
