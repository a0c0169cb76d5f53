// Stand-in for the host product's transport interface.
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

/** A running transport instance: a configured connection that sends, publishes, listens and replies. */
public interface Transport {
	/** The id of the transport resource this instance was built for. */
	String getID();

	/** Whether the transport's stubs can pass unmatched requests through. */
	enum PassThroughConfiguration {
		PASS_THROUGH_ENABLED, PASS_THROUGH_DISABLED
	}

	String getDisplayName();

	void restoreState(Config config);

	Config saveState(Config factory);

	void reinitialise();

	boolean testTransport(StringBuilder report);

	boolean sendRequest(CallingContext context, A3Message message, MessageFormatter requestFormatter, TransportListener listener, MessageFormatter replyFormatter, Wait maxWait) throws GHException;

	boolean sendReply(CallingContext context, A3Message replyMessage, A3Message receivedMessage, MessageFormatter formatter) throws GHException;

	boolean publish(CallingContext context, A3Message message, MessageFormatter formatter, A3Message trigger) throws GHException;

	void addMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException;

	void removeMessageListener(CallingContext context, TransportListener listener) throws GHException;

	void addRequestMessageListener(CallingContext context, TransportListener listener, Config configuration, MessageFormatter formatter) throws GHException;

	void removeRequestMessageListener(CallingContext context, TransportListener listener) throws GHException;

	boolean messageListenersAreEqual(TransportContext context1, Config listenerConfig1, TransportContext context2, Config listenerConfig2);

	Supervisor getSupervisor();

	PassThroughConfiguration supportsPassThrough();
}
