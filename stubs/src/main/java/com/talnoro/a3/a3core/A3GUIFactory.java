// Stand-in for the host product's transport GUI factory extension point.
package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

/** Builds the editor panes of the transport templates it supports. */
public abstract class A3GUIFactory {
	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.a3core.A3GUIFactory";

	/** The transport template types (TransportTemplate type names) this factory edits. */
	public abstract String[] getSupportedTemplateTypes();

	public abstract A3GUIPane getTransportConfigPane(TagSupport ts);

	public abstract A3GUIPane getConsumerPane(Transport t, TagSupport ts);

	public abstract A3GUIPane getProducerPane(Transport t, TagSupport ts);

	public abstract A3GUIPane getSendReplyPanel(Transport t, TagSupport ts);

	public abstract A3GUIPane getReceiveReplyPanel(Transport t, TagSupport ts);
}
