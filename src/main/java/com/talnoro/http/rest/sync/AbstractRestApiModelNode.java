/*
 * Shared base for REST API model nodes: it holds the read-only source path, the name, the
 * documentation text and URI, and the parent and child links, and leaves the key and the default
 * name to subclasses. setParent and addChild call each other, so one call links both sides. Each
 * checks the other side before recursing, which ends the loop once the link exists. getName falls
 * back to generateDefaultName when the stored name is blank or null, and getCompareInfo starts a
 * CompareInfo chain that subclasses extend.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.utils.StringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractRestApiModelNode implements RestApiModelNode {
	private final List<String> sourcePath;
	private String name = "";
	private String documentation = "";
	private URI documentationUri;
	private RestApiModelNode parent;
	private final List<RestApiModelNode> children = new ArrayList<>();
	
	/**
	 * A null source path becomes an empty list. The list is only wrapped read-only, so later
	 * changes the caller makes to the list it passed still show through the wrapper.
	 */
	public AbstractRestApiModelNode(List<String> sourcePath) {
		if(sourcePath == null){
			sourcePath = new ArrayList<String>();
		}
		this.sourcePath = Collections.unmodifiableList(sourcePath);
	}

	@Override
	public void setName(String name){
		this.name = name;
	}
	
	@Override
	public void setDocumentation(String documentation){
		this.documentation = documentation;
	}
	
	@Override
	public void setDocumentationUri(URI documentationUri){
		this.documentationUri = documentationUri;
	}
	
	@Override
	public List<String> getSourcePath(){
		return sourcePath;
	}
	
	@Override
	public String getName() {
		if(StringUtils.isBlankOrNull(name)){
			return generateDefaultName();
		}
		return this.name;
	}
	
	@Override
	public String getDocumentation() {
		return documentation;
	}
	
	@Override
	public URI getDocumentationUri() {
		return documentationUri;
	}

	@Override
	public RestApiModelNode getParent() {
		return parent;
	}
	
	@Override
	public void setParent(RestApiModelNode parent) {
		this.parent = parent;
		// The parent must not be null, because it is dereferenced here. The contains check ends
		// the recursion with addChild: when addChild made this call, this node is already listed,
		// so it is not added again.
		if(!parent.getChildNodes().contains(this)){
			parent.addChild(this);
		}
	}
	
	@Override
	public void addChild(RestApiModelNode child) {
		// The child is added before any check, so calling addChild twice with the same child lists
		// it twice.
		this.children.add(child);
		// Example: p.addChild(c) adds c, sees that c's parent is not p, and calls c.setParent(p).
		// That call finds c already in p's children and stops.
		if(child.getParent() != this){
			child.setParent(this);
		}
	}
	
	@Override
	public List<RestApiModelNode> getChildNodes() {
		// Returns a copy, so callers cannot change the children list directly; addChild is the
		// only way to add a child.
		return new ArrayList<>(children);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// An ancestor's text is indented by turning each newline into a newline plus a space, so
		// every level up is shifted one more column.
		builder.append("AbstractSyncable [\n").append("getSourcePath()=").append(getSourcePath())
				.append(",\ngetKey()=").append(getKey()).append(",\ngetName()=").append(getName())
				.append(",\ngetDocumentation()=").append(getDocumentation()).append(",\ngetDocumentationUri()=")
				.append(getDocumentationUri()).append(",\ngetParent()=")
				.append(getParent() == null ? null : getParent().toString().replaceAll("\n", "\n ")).append("\n]");
		return builder.toString();
	}	
	
	@Override
	public CompareInfo getCompareInfo(){
		// The name goes in through getName, so a node with no name set is compared by its
		// generated default name.
		return CompareInfo.newBuilder().add(getName()).add(getDocumentation()).add(getDocumentationUri());
	}
	
	/**
	 * Generates a name for this element, used when no name has been set.
	 * @return The default name
	 */
	public abstract String generateDefaultName();
}
