// Stand-in for the host product's compile-type binder of a node formatter.
package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.Type;

/**
 * Decides, from a formatted field's expanded children, which of the formatter's types the field
 * compiles to.
 */
public interface CompileTypeBinder {

	/** The name shown for what the binding follows. */
	String getName();

	/** The type the field compiles to, or null to keep the field's own type. */
	Type bind(MessageFieldNode formattedNode);
}
