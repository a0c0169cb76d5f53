// Stand-in for the host product's pass-through supervisor.
package com.talnoro.passthrough;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.utils.throwable.GHException;

/** Handles a request no stub operation answered, as the properties say. */
public interface Supervisor {

	void passThrough(CallingContext context, A3Message message, MessageFormatter formatter, PassThroughProperties properties) throws GHException;
}
