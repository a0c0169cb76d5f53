// Stand-in for the host product's attachment processor.
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;

import java.awt.Component;
import java.util.Collection;

/** Attaches files to formatted fields, and converts plain fields so they can take attachments. */
public interface AttachmentProcessor {

	String getID();

	String getDisplayName();

	boolean canConvert(MessageFieldNode node, Collection<MessageType> messageTypes);

	/** Attaches data under node; returns the field holding it, or null. */
	MessageFieldNode attach(IAttachmentContainer container, MessageFieldNode node, AttachmentData data);

	/** The native type id of the fields this processor's format lives in. */
	int getUnderlyingA3NodeType();

	/** Converts node; returns the converted field, or null when nothing was converted. */
	MessageFieldNode convert(Component parent, IAttachmentContainer container, MessageFieldNode node, MessageTypeModel model);
}
