// Stand-in for the host product's message exchange pattern properties of an operation.
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

/** The endpoints of an operation's message exchange: how each one is sent and formatted. */
public interface MEPProperties {

	/** Writes one endpoint's settings. */
	interface EndpointSetter {

		void setTransportID(String transportID);

		void setFormatterID(String formatterID);

		void setDynamicFormatterID(String dynamicFormatterID);

		void setHeader(A3MsgNode header);

		void setHeader(MessageFieldNode headerNode);

		void setHeader(Config headerConfig);
	}

	/** The reading side of the test endpoint at the index. */
	EndpointGetter getTestEndpointGetter(int index);

	/** Reads one endpoint's settings. */
	interface EndpointGetter {

		String getTransportID();

		String getFormatterID();

		String getDynamicFormatterID();

		A3MsgNode getHeader();

		/** The endpoint's header settings as a config (a stub's filter settings, for example). */
		Config getHeaderConfig();

		/** The endpoint's header as a message field tree; null when none was set. */
		MessageFieldNode getHeaderNode();
	}
}
