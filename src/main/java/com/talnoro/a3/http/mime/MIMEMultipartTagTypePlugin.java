/*
 * Supplies dynamic tags that name the MIME parts of the message being edited. getTags finds the
 * part tagged "text_root" from the editing node, then makes one tag for each child of that part's
 * parent, using one factory shared by all calls. Both the factory and getType use the
 * DYNAMIC_MIME_MULTIPART type.
 */
package com.talnoro.a3.http.mime;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.DefaultTagFactory;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;
import com.talnoro.tags.context.DynamicTagTypePlugin;
import com.talnoro.tags.context.ITagEditingContext;

import java.util.ArrayList;
import java.util.List;

public class MIMEMultipartTagTypePlugin implements DynamicTagTypePlugin {

	private static final TagDescriptor DESCRIPTOR = new DefaultTagDescriptor("Multipart Content-ID", null, 0, true);
	private static final TagFactory FACTORY = new DefaultTagFactory(TagType.DYNAMIC_MIME_MULTIPART, DESCRIPTOR);
    

	@Override
	public TagType getType() {
		return TagType.DYNAMIC_MIME_MULTIPART;
	}

	@Override
	public String getPluginID() {
		return "com.talnoro.a3.http.MultipartRelatedPartDynamicTag";
	}

	@Override
	public TagDescriptor getDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public List<Tag> getTags(ITagEditingContext context) {
		List<Tag> ret = new ArrayList<>();
		
		MessageFieldNode textContentPart = MIMEUtils.getPart(context.getEditingNode(), false, "text_root");
		if (textContentPart == null) {
			// With no text part found, callers get an empty list rather than null.
			return ret;
		}
		
		// add the content id tag for each sibling part.
		for (MessageFieldNode sibPart : ((MessageFieldNode)textContentPart.getParent()).getChildren()) {
			ret.add(FACTORY.createTag(MIMEUtils.getMagicTagName(sibPart)));
		}
		
		return ret;
	}
}
