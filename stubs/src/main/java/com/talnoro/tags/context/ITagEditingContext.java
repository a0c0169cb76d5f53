// Stand-in for the host product's tag editing context.
package com.talnoro.tags.context;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Where tags are being offered: the field being edited and the formatter of its message. */
public interface ITagEditingContext {

	MessageFieldNode getEditingNode();

	String getFormatter();
}
