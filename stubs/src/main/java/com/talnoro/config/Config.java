// Stand-in for the host product's configuration tree interface.
package com.talnoro.config;

import java.util.Collection;
import java.util.List;

/**
 * A named node holding string parameters, an optional text value and named children.
 */
public interface Config {

	/** An enum whose constants can also be read from older stored representations. */
	interface MigrateToEnum {
		Collection<String> representations();
	}

	String getName();

	void setName(String name);

	String getString(String key);

	String getString(String key, String defaultValue);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defaultValue);

	int getInt(String key, int defaultValue);

	long getLong(String key, long defaultValue);

	<E extends Enum<E>> E getEnum(Class<E> type, String key);

	<E extends Enum<E>> E getEnum(Class<E> type, String key, E defaultValue);

	<E extends Enum<E>> E getEnumForTextValue(Class<E> type, E defaultValue);

	void set(String key, String value);

	void set(String key, int value);

	void set(String key, long value);

	void set(String key, boolean value);

	void set(String key, Enum<?> value);

	void set(String key, Object value);

	String getTextValue();

	void setTextValue(String value);

	int getParameters_size();

	boolean getParameters_containsKey(String key);

	String getParameters_remove(String key);

	Config getChild(String name);

	List<Config> getChildren();

	List<Config> getChildrenCalled(String name);

	int getChildCount();

	/** A new, unattached node of the same kind. */
	Config createNew();

	Config createNew(String name);

	Config addChild(Config child);

	boolean removeChild(Config child);

	/** Copies this node's name, parameters, text value and children into target. */
	void copyTo(Config target);

	/** Removes all parameters, the text value and the children. */
	void clear();
}
