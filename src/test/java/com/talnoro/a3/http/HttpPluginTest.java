/*
 * Checks that every extension HttpPlugin lists builds an object of the type its extension point
 * names, and that an unknown id gives null.
 */
package com.talnoro.a3.http;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.plugins.A3Extension;

import org.junit.jupiter.api.Test;

class HttpPluginTest {

	/** Every extension point is named after the host type that its extensions must have. */
	@Test
	void everyExtensionBuildsAnObjectOfItsPointsType() throws Exception {
		HttpPlugin plugin = new HttpPlugin();
		int count = 0;
		for (A3Extension extension : plugin.getExtensions()) {
			Object instance = plugin.getInstance(extension.getID());
			assertNotNull(instance, extension.getID());
			// Class.forName treats the point id as a class name, so a point id that names no class
			// fails the test with ClassNotFoundException.
			Class<?> expected = Class.forName(extension.getExtensionPointID());
			assertTrue(expected.isInstance(instance), extension.getID() + " builds " + instance.getClass().getName() + ", not a " + expected.getName());
			count++;
		}
		assertTrue(count >= 70, "extensions: " + count);
		assertNull(plugin.getInstance("no.such.extension"));
	}
}
