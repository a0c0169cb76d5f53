package com.talnoro.a3.http.dime;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.attachments.AttachmentData;
import com.talnoro.a3.a3utils.attachments.AttachmentFormat;
import com.talnoro.a3.a3utils.attachments.AttachmentProcessor;
import com.talnoro.a3.a3utils.attachments.AttachmentUtils;
import com.talnoro.a3.a3utils.attachments.IAttachmentContainer;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * An <code>AttachmentProcessor</code> which produces DIME records: an attachment becomes a
 * <code>text_record</code> or <code>binary_record</code>, according to its format, and a byte
 * field can be converted into a DIME message whose one binary record holds the field's bytes.
 */
public final class DIMEAttachmentProcessor implements AttachmentProcessor {

    private static final AttachmentProcessor s_instance = new DIMEAttachmentProcessor();

    private DIMEAttachmentProcessor() {
    }

    /**
     * Obtains the singleton <code>DIMEAttachmentProcessor</code> instance.
     *
     * @return the singleton instance; will never be <code>null</code>
     */
    public static AttachmentProcessor getInstance() {
        return s_instance;
    }

    @Override
    public String getID() {
        return DIMEConstants.ATTACHMENT_PROCESSOR_ID;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.DIMEAttachmentProcessor_dimeAttachment;
    }

    @Override
    public boolean canConvert(MessageFieldNode node, Collection<MessageType> messageType) {
        return AttachmentUtils.getHierarchyOfType(node, NativeTypes.BYTE_ARRAY.getInstance()) != null;
    }

    @Override
    public MessageFieldNode attach(IAttachmentContainer container, MessageFieldNode node, AttachmentData data) {
        MessageFieldNode root = X_locateRoot(node);
        if (root == null) {
            return null;
        }
        String adid = data.getFormat() == AttachmentFormat.TEXT ? DIMEConstants.TEXT_RECORD : DIMEConstants.BINARY_RECORD;
        MessageFieldNode record = container.addTemplateStructure(root, adid);
        if (record == null) {
            return null;
        }
        MessageFieldNode content = MessageFieldNodes.getNodeAtPath(record, new String[] {"content"});
        AttachmentUtils.attach(content, data.getAttachment());
        return content;
    }

    @Override
    public int getUnderlyingA3NodeType() {
        return NativeTypes.BYTE_ARRAY.getType();
    }

    /**
     * The field's content is replaced by a DIME message, so this runs only after the user confirms.
     */
    @Override
    public MessageFieldNode convert(Component parent, IAttachmentContainer container, MessageFieldNode node, MessageTypeModel model) {
        MessageFieldNode bytesNode = AttachmentUtils.getHierarchyOfType(node, NativeTypes.BYTE_ARRAY.getInstance());
        if (bytesNode == null || GeneralGUIUtils.showConfirm(MessageFormat.format(GHMessages.DIMEAttachmentProcessor_inOrderTosyeDIMEMessage,
                MessageFieldNodePath.getDisplayPath(bytesNode)), GHMessages.DIMEAttachmentProcessor_changeMessageType, parent) != JOptionPane.YES_OPTION) {
            return null;
        }
        MessageFieldNode clone = bytesNode.cloneNode();
        MessageFieldNodes.clear(bytesNode);
        container.applyContainer(bytesNode, DIMEConstants.SCHEMA_TYPE.text(), DIMEConstants.NODE_FORMATTER_ID, DIMEConstants.MESSAGE_ROOT);
        MessageFieldNode root = MessageFieldNodes.getNodeAtPath(bytesNode, new String[] {""});
        // The template's default record is replaced by one binary record holding the old bytes.
        root.removeAllChildren();
        MessageFieldNode record = container.addTemplateStructure(root, DIMEConstants.BINARY_RECORD);
        AttachmentUtils.copyTo(clone, MessageFieldNodes.getNodeAtPath(record, new String[] {"content"}));
        return bytesNode;
    }

    /**
     * The DIME message root above (or at) node: the "" child of a DIME-formatted field, or a node
     * built from the DIME root definition.
     */
    private MessageFieldNode X_locateRoot(MessageFieldNode node) {
        for (MessageFieldNode current = node; current != null; current = current.getParent()) {
            if (DIMEConstants.NODE_FORMATTER_ID.equals(current.getNodeFormatter())) {
                return MessageFieldNodes.getNodeAtPath(current, new String[] {""});
            }
            if (DIMEConstants.MESSAGE_ROOT.equals(current.getAssocDefID())) {
                return current;
            }
        }
        return null;
    }
}
