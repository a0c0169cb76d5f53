package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentData;
import com.talnoro.a3.a3utils.attachments.AttachmentFormat;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessor;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.a3utils.attachments.IAttachmentContainer;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.a3.messagetype.MessageTypeUtils;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * An implementation of an <code>AttachmentProcessor</code> which produces<br/>
 * MIME nodes.
 * <p>
 * This implementation uses, in its attachment method, the<br/>
 * <code>text_root</code> or <code>binary_root</code> assoc defs, depending<br/>
 * on the format.
 */
public final class MIMEAttachmentProcessor implements AttachmentProcessor {

    /**
     * Stateless singleton; the root assoc def set below is fixed at class load.
     */
    private static final AttachmentProcessor s_instance = new MIMEAttachmentProcessor();
    private static final Set<String> s_roots;

    static {
        Set<String> temp = new HashSet<String>();
        temp.add(MIMEConstants.TEXT_ROOT);
        temp.add(MIMEConstants.BINARY_ROOT);
        temp.add(MIMEConstants.MULTIPART_ROOT);
        s_roots = Collections.unmodifiableSet(temp);
    }

    private MIMEAttachmentProcessor() {
    }

    /**
     * Obtains the singleton <code>MIMEAttachmentProcessor</code> instance.
     *
     * @return the singleton instance; will never be <code>null</code>
     */
    public static AttachmentProcessor getInstance() {
        return s_instance;
    }

    @Override
    public String getID() {
        return MIMEConstants.ATTACHMENT_PROCESSOR_ID;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.MIMEAttachmentProcessor_mimiAttchment;
    }

    /**
     * Text nodes can always be converted. Byte nodes can be converted only when a text schema
     * message type is on offer, because convert switches the message to that type.
     */
    @Override
    public boolean canConvert(MessageFieldNode node, Collection<MessageType> messageType) {
        if (AttachmentUtils.getHierarchyOfType(node, NativeTypes.STRING.getInstance()) != null) {
            return true;
        } else if (messageType != null && MessageTypeUtils.getMessageType(messageType, TextSchemaSource.SCHEMA_TYPE.text()) != null &&
                   AttachmentUtils.getHierarchyOfType(node, NativeTypes.BYTE_ARRAY.getInstance()) != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public MessageFieldNode attach(IAttachmentContainer container,
                                   MessageFieldNode node,
                                   AttachmentData data) {
        // Obtain the root of the structure we want to attach to. If there is
        // none then nothing is attached.
        MessageFieldNode root = null;
        // A node that already uses the MIME formatter is its own container, so its root is the
        // child at the empty-name path.
        if (MIMEConstants.NODE_FORMATTER_ID.equals(node.getNodeFormatter())) {
            root = MessageFieldNodes.getNodeAtPath(node, new String[] {"" });
        } else {
            root = X_locateRoot(node);
        }

        if (root == null) {
            return null;
        }

        // Obtain the attachment node to which we are to attach this. In most
        // cases, we'll need to add a new part to the root found above.
        MessageFieldNode attachmentRoot = null;
        // When the root is a part, the new part is added next to it, under its parent.
        if ("part".equals(root.getName())) {
            attachmentRoot = (MessageFieldNode) root.getParent();
        } else {
            String id = root.getAssocDefID();
            if (MIMEConstants.TEXT_ROOT.equals(id)) {
                // A single text or binary body must first be wrapped in a multipart before a
                // sibling part can be added.
                attachmentRoot = X_convertToMultipartRoot(container, root);
            } else if (MIMEConstants.BINARY_ROOT.equals(id)) {
                attachmentRoot = X_convertToMultipartRoot(container, root);
            } else if (MIMEConstants.MULTIPART_ROOT.equals(id)) {
                attachmentRoot = MessageFieldNodes.getNodeAtPath(root, new String[] {"content"});
            }
        }

        if (attachmentRoot == null) {
            return null;
        }

        // Now add an appropriate template structure i.e. text or binary.
        MessageFieldNode attachmentNode = X_addTemplateStructure(container, attachmentRoot, data.getFormat());
        if (attachmentNode == null) {
            return null;
        }
        AttachmentUtils.attach(attachmentNode, data.getAttachment());
        return attachmentNode;
    }

    @Override
    public int getUnderlyingA3NodeType() {
        return NativeTypes.STRING.getType();
    }

    @Override
    public MessageFieldNode convert(Component parent, IAttachmentContainer container,
                                    MessageFieldNode node, MessageTypeModel model) {
        MessageFieldNode textNode = AttachmentUtils.getHierarchyOfType(node, NativeTypes.STRING.getInstance());

        if (textNode != null) {
            return X_convertTextNode(container, textNode);
        } else {
            MessageFieldNode bytesNode = AttachmentUtils.getHierarchyOfType(node, NativeTypes.BYTE_ARRAY.getInstance());
            Collection<MessageType> data = model != null ? model.getData() : null;
            MessageType type = MessageTypeUtils.getMessageType(data, TextSchemaSource.SCHEMA_TYPE.text());
            // The byte conversion rebuilds the whole message, so it runs only after the user
            // confirms the change of message type.
            if (bytesNode != null &&
                type != null &&
                GeneralGUIUtils.showConfirm(MessageFormat.format(GHMessages.MIMEAttachmentProcessor_inOrderToUse,
                                                                 type.getDisplayName(),
                                                                 MessageFieldNodePath.getDisplayPath(node)),
                                          GHMessages.MIMEAttachmentProcessor_changeMessageType,
                                          parent) == JOptionPane.YES_OPTION) {
                return X_convertBytesNode(container, model, bytesNode, type);
            }
        }

        return null;
    }

    private MessageFieldNode X_convertTextNode(IAttachmentContainer container, MessageFieldNode textNode) {
        // If we have a string node then convert this to a mime node with a
        // text node underneath i.e. text has no attachments, only parts can.
        MessageFieldNode clone = textNode.cloneNode();
        // The clone is taken before clearing, so the original content can be restored into the
        // first part.
        MessageFieldNodes.clear(textNode);
        container.applyContainer(textNode,
                                 MIMEConstants.SCHEMA_TYPE.text(),
                                 MIMEConstants.NODE_FORMATTER_ID,
                                 MIMEConstants.MULTIPART_ROOT);
        MessageFieldNode partContent = MessageFieldNodes.getNodeAtPath(textNode,
                                                                       new String[]{"","content","part","content"});
        AttachmentUtils.copyTo(clone, partContent);

        return textNode;
    }

    private MessageFieldNode X_convertBytesNode(IAttachmentContainer container,
                                                MessageTypeModel model,
                                                MessageFieldNode bytesNode,
                                                MessageType type) {
        // Take a clone of the original bytes node and clear the message, so
        // the multipart structure can be built in the text payload.
        MessageFieldNode orignalBytesNodeClone = bytesNode.cloneNode();
        MessageFieldNode root = MessageFieldNodes.getRoot(bytesNode);
        // Clears the whole message from its root, not just the bytes node. That is why the clone
        // is taken first.
        root.removeAllChildren();

        // The selected type must be set before looking up the "text" path, which exists only under
        // the text schema.
        model.setSelected(type);

        // We need to get the correct node from within the text part of the mime
        // message. The special constant <code>text</code> always refers to this.
        MessageFieldNode textPayloadNode = MessageFieldNodes.getNodeAtPath(root, new String[] {"text"});
        container.applyContainer(textPayloadNode,
                                 MIMEConstants.SCHEMA_TYPE.text(),
                                 MIMEConstants.NODE_FORMATTER_ID,
                                 MIMEConstants.MULTIPART_ROOT);

        // Now add a binary part block.
        MessageFieldNode multipartRoot = MessageFieldNodes.getNodeAtPath(textPayloadNode, new String[] {"", "content"});
        // The default parts from the multipart template are removed, leaving the binary part as
        // the only part.
        multipartRoot.removeAllChildren();
        MessageFieldNode binaryPartRoot = container.addTemplateStructure(multipartRoot, MIMEConstants.BINARY_ROOT);
        MessageFieldNode contentNode = MessageFieldNodes.getNodeAtPath(binaryPartRoot, new String[] {"content"});

        // Now copy the original binary clone into the target node.
        AttachmentUtils.copyTo(orignalBytesNodeClone, contentNode);
        return contentNode;
    }

    /**
     * We are only interested in tree structures that MIME can attach to. These
     * are as follows.
     * <ul>
     *    <li><code>text_root</code></li>
     *    <li><code>binary_root</code></li>
     *    <li><code>multipart_root</code></li>
     * </ul>
     *
     * @param node the node for which we want to find the MIME root
     * @return the root or <code>null</code>
     */
    private MessageFieldNode X_locateRoot(MessageFieldNode node) {
        MessageFieldNode current = node;
        while (current != null) {
            // The walk stops at an existing MIME formatter node, because attach handles those
            // through the path lookup instead.
            if (MIMEConstants.NODE_FORMATTER_ID.equals(current.getNodeFormatter())) {
                return null;
            }
            if (s_roots.contains(current.getAssocDefID())) {
                return current;
            }
            current = (MessageFieldNode)current.getParent();
        }

        return null;
    }

    /**
     * Adds in the multipart structure required for the addition of sibling parts.
     * The assoc def of the node is used for the first part of the multipart
     * section.
     *
     * @param node the root of the multipart section; cannot be <code>null</code>
     * @return the node underneath this multipart root i.e. the parent of the parts
     */
    private MessageFieldNode X_convertToMultipartRoot(IAttachmentContainer container,
                                                      MessageFieldNode node) {
        // The clone keeps the original children, which convertContainer replaces.
        MessageFieldNode clonedRoot = node.cloneNode();
        container.convertContainer(node, MIMEConstants.MULTIPART_ROOT);

        // Clear the MIME node formatter root node content tree as
        // it's added by the call to convertContainer above.
        MessageFieldNode contents = MessageFieldNodes.getNodeAtPath(node, new String[] {"content"});
        contents.removeAllChildren();

        // Add a clean version of the node in place of the original
        MessageFieldNode newRoot = container.addTemplateStructure(contents, clonedRoot.getAssocDefID());
        newRoot.removeAllChildren();
        // The old children are moved under the fresh template node. The clone is not used after
        // this.
        for (MessageFieldNode child : clonedRoot.getChildren()) {
            newRoot.addChild(child);
        }
        contents.addChild(newRoot);

        return contents;
    }

    private MessageFieldNode X_addTemplateStructure(IAttachmentContainer container,
                                                    MessageFieldNode root, AttachmentFormat format) {
        // Every format other than TEXT gets a binary part.
        String a3Type = format == AttachmentFormat.TEXT ? MIMEConstants.TEXT_ROOT : MIMEConstants.BINARY_ROOT;
        MessageFieldNode rootOfTemplateStructure = container.addTemplateStructure(root, a3Type);
        if (rootOfTemplateStructure == null) {
            return null;
        }
        return MessageFieldNodes.getNodeAtPath(rootOfTemplateStructure, new String[] {"content"});
    }
}
