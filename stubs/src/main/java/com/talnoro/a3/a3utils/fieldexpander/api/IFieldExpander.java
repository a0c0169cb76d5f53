// Stand-in for the host product's field expander.
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Turns a field's content into child fields and those back into content. */
public interface IFieldExpander {

	FieldExpanderProperties getProperties();

	/** Replaces the field's children with its expanded content. */
	void expandField(MessageFieldNode node, ExpandSettings settings) throws Exception;

	/** The field's content rebuilt from its children. */
	AbstractFieldExpander.Result collapseField(MessageFieldNode node, CollapseSettings settings) throws Exception;

	/** The node whose collapsed form a viewer shows for this field. */
	MessageFieldNode getCollapseNodeForViewer(MessageFieldNode node);
}
