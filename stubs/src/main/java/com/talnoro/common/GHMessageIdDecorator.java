// Stand-in for the host product's decorator that prefixes message texts with their message ids.
package com.talnoro.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class GHMessageIdDecorator {

	private GHMessageIdDecorator() {
	}

	/**
	 * For each key of the named bundle that names a public static String field of messages, sets
	 * that field to "id: text". A missing bundle leaves the texts as they are.
	 */
	public static void decorate(String bundleName, Class<?> messages) {
		ResourceBundle ids;
		try {
			ids = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), messages.getClassLoader());
		} catch (MissingResourceException e) {
			return;
		}
		for (String key : ids.keySet()) {
			try {
				Field f = messages.getField(key);
				if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
					f.set(null, ids.getString(key) + ": " + f.get(null));
				}
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// a key without a matching field is skipped
			}
		}
	}
}
