// Stand-in for the host product's dynamic tag type extension.
package com.talnoro.tags.context;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagType;

import java.util.List;

/** Offers tags that depend on the field being edited. */
public interface DynamicTagTypePlugin {

	String EXTENSION_POINT_ID = "com.talnoro.tags.context.DynamicTagTypePlugin";

	TagType getType();

	String getPluginID();

	TagDescriptor getDescriptor();

	List<Tag> getTags(ITagEditingContext context);
}
