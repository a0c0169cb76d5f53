// Stand-in for the host product's message formatter interface.
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

public interface MessageFormatter {

	String EXTENSION_POINT_ID = "com.talnoro.a3.a3core.MessageFormatter";

	String getID();

	/** The id of the compiled form this formatter makes (the key of A3Message's compiled cache). */
	String getCompiledType();

	Object compile(A3Message message) throws GHException;

	A3Message decompile(Object compiled) throws GHException;

	boolean isDynamic();
}
