/*
 * Model node for a resource whose key is fixed at construction and whose name is kept in its own
 * field, replacing the base class's name handling. setName rejects null, although the constructor
 * accepts any name. generateDefaultName returns that same field.
 */
package com.talnoro.http.rest.sync;

import com.google.common.base.Preconditions;

import java.util.List;

public class RestApiResourceNode extends AbstractRestApiModelNode {
	private final String key;
	/**
	 * This field hides the base class's name. Because getName and setName are overridden as final,
	 * the base field is never used and no blank-name fallback applies.
	 */
	private String name;

	public RestApiResourceNode(String name, String key, List<String> sourcePath) {
		super(sourcePath);
		this.key = key;
		this.name = name;
	}

	@Override
	public final void setName(String name){
		Preconditions.checkNotNull(name);
		this.name = name;
	}

	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public String getKey() {
		return key;
	}

	@Override
	public RestApiResourceNode createShallowCopy(String key) {
		RestApiResourceNode source = this;
		// Unlike HttpConfiguration and RestApiOperationNode, this copy takes the key argument as
		// its key. It reports the source's parent but is not added to that parent's children, and
		// no children are copied.
		RestApiResourceNode shallowResource = new RestApiResourceNode(getName(), key, getSourcePath()) {
			@Override
			public RestApiModelNode getParent() {return source.getParent();}
		};
		shallowResource.setDocumentation(getDocumentation());
		shallowResource.setDocumentationUri(getDocumentationUri());
		return shallowResource;
	}

	@Override
	public String generateDefaultName() {
		return name;
	}
}
