/*
 * Guards the message bundle. Every public static String field of GHMessages must hold loaded text:
 * not null, and not starting with NLS missing message. Two formatted messages must place their
 * arguments in order, {0} then {1}.
 */
package com.talnoro.http.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

class GHMessagesBundleTest {

	@Test
	void everyFieldHasATextAndFormattedOnesTakeTheirArguments() throws Exception {
		for (Field f : GHMessages.class.getFields()) {
			// Only static String fields among the public ones are checked, and each field's name
			// serves as the failure message.
			if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
				String text = (String) f.get(null);
				assertNotNull(text, f.getName());
				assertFalse(text.startsWith("NLS missing message"), f.getName());
			}
		}
		assertEquals("Could not start the server: java.net.BindException: in use",
				MessageFormat.format(GHMessages.HttpTransport_couldNotStartServerWithReason, "java.net.BindException", "in use"));
		assertEquals("GET request to /orders",
				MessageFormat.format(GHMessages.HTTPDetailsRenderer_request, "GET", "/orders"));
	}
}
