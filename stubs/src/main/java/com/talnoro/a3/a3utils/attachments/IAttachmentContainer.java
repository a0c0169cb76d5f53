// Stand-in for the host product's attachment container (the message being edited).
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Lets an attachment processor reshape the edited message with schema templates. */
public interface IAttachmentContainer {

	/** Applies the formatter to node and fills it with the template of the schema's root. */
	void applyContainer(MessageFieldNode node, String schemaName, String formatterId, String rootId);

	/** Adds to node one field built from the definition adid; returns it (null if node cannot hold one). */
	MessageFieldNode addTemplateStructure(MessageFieldNode node, String adid);

	/** Refills node with the template of the definition adid. */
	void convertContainer(MessageFieldNode node, String adid);
}
