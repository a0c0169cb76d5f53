package com.talnoro.a3.http;

import com.talnoro.a3.a3core.MimeContentSchemaSource;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.DefaultTagFactory;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;
import com.talnoro.tags.context.DynamicTagTypePlugin;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class identifies the top level node on a multirelated mime message and supplies PART tags 
 * for any child parts. 
 */
class MimeMultipartRelatedTagTypePlugin implements DynamicTagTypePlugin  {
  private static final TagDescriptor DESCRIPTOR = new DefaultTagDescriptor("Multipart/Related CID", null, 0, true);
  /**
   * The factory stamps each tag with the same dynamic type that getType reports.
   */
  private static final TagFactory FACTORY = new DefaultTagFactory(TagType.DYNAMIC_MIME_MULTIPART_TOP_LEVEL, DESCRIPTOR);

  @Override
  public TagType getType() {
    return TagType.DYNAMIC_MIME_MULTIPART_TOP_LEVEL;
  }

  @Override
  public String getPluginID() {
    return "com.talnoro.a3.http.MultipartRelatedPartDynamicTag.toplevel";
  }

  @Override
  public TagDescriptor getDescriptor() {
    return DESCRIPTOR;
  }

  @Override
  public List<Tag> getTags(ITagEditingContext context) {
    String formatter = context.getFormatter();
    MessageFieldNode editiingNode = context.getEditingNode();
    List<Tag> ret = new ArrayList<Tag>();

    // Any other formatter yields an empty list; the comparison is written so that a null formatter
    // also gives no tags.
    final boolean correctMessageFormatter = "MIME Content".equals(formatter);
    if (correctMessageFormatter) {
      MessageFieldNode multipartRelatedRoot = getMultipartRelatedRoot(editiingNode);
      // The root alone is not enough: the editing node or one of its ancestors must also be a
      // string content field.
      if (multipartRelatedRoot != null && getContentField(editiingNode) != null) {
        int parts = countParts(multipartRelatedRoot);
        // Example: a root with three qualifying children yields PART 0, PART 1 and PART 2.
        for (int i = 0; i < parts; i++) {
          ret.add(FACTORY.createTag("PART " + i));
        }
        return ret;
      }
    }

    return ret;
  }

  private int countParts(MessageFieldNode multipartRelatedRoot) {
    int parts = 0;
    Iterator<MessageFieldNode> chidlren = multipartRelatedRoot.getChildren().iterator();
    while (chidlren.hasNext()) {
      MessageFieldNode child = chidlren.next();
      // A child counts only if it is named "part", is a message and has meta type "Part"; other
      // children add nothing to the count.
      if ("part".equals(child.getName()) && child.isMessage() && "Part".equals(child.getMetaType())) {
        parts++;
      }
    }
    return parts;
  }

  /**
   * Walks up from the given node to the nearest string "content" field of the Mime Content schema.
   */
  private MessageFieldNode getContentField(MessageFieldNode node) {
     
    boolean foundContentField = false;
    
    String schemaName = node.getSchemaName();
    if (schemaName!=null && schemaName.equals(MimeContentSchemaSource.SCHEMA_TYPE.text())) {
    	String nodeName = node.getName();
    	if (nodeName!=null && nodeName.equals("content")) {
    		Type type = node.getCoreType();
            // The core type takes precedence, and the declared type is used only when the core
            // type is null.
            if (type == null) type = node.getType();            
            if (type != null && type.getType() == NativeTypes.STRING.getType()) {
            	foundContentField = true;
            }
    	}
    }
    
    // Return the found node.
    
    if (foundContentField) {
    	return node;
    } else {
      if (node.getParent() != null) {
        // The climb ends at the node with no parent, which returns null, so each call does at most
        // one step per ancestor.
        return getContentField((MessageFieldNode) node.getParent());
      }
      return null;
    }      
  }

  /**
   * Walks up from the given node to the nearest Multipart/Related "content" message of the Mime Content schema.
   */
  private MessageFieldNode getMultipartRelatedRoot(MessageFieldNode node) {
      
    boolean foundMultiPartRoot = false;
    
    // Non-message nodes never match, but the climb still continues through them to their parents.
    if (node.isMessage()) {
    	String schemaName = node.getSchemaName();
    	if (schemaName!=null && schemaName.equals(MimeContentSchemaSource.SCHEMA_TYPE.text())) {
    		String metaType = node.getMetaType();
    		if (metaType!=null && metaType.equals("Multipart/Related")) {
    			String nodeName = node.getName();
    			if (nodeName != null && nodeName.equals("content")) {
    				foundMultiPartRoot = true;
    			}
    		}
    	}
    }
    
    // Return the found node.
    
    if (foundMultiPartRoot) {
    	return node;
    } else {
      if (node.getParent() != null) {
        return getMultipartRelatedRoot((MessageFieldNode) node.getParent());
      }
      return null;
    }      
  }
}
