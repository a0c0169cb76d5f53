package com.talnoro.http.rest.sync;

import com.talnoro.utils.StringUtils;

import java.net.URI;
import java.util.List;

/**
 * A node in a REST API model tree.
 */
public interface RestApiModelNode {
	String getKey();
	List<String> getSourcePath();
	String getName();
	void setName(String name);
	String getDocumentation();
	void setDocumentation(String documentation);
	URI getDocumentationUri();
	void setDocumentationUri(URI documentationUri);
	RestApiModelNode getParent();
	void setParent(RestApiModelNode parent);
	CompareInfo getCompareInfo();
	void addChild(RestApiModelNode child);
	List<RestApiModelNode> getChildNodes();
	/**
	 * Copies this node's own data without children; each implementation decides whether it uses
	 * key.
	 */
	RestApiModelNode createShallowCopy(String key);
	/**
	 * Iterates over the children and returns the first one with the given key, or null if none matches.
	 */
	default RestApiModelNode getChildByKey(String key) {
		// Iterates over a copy of the children; the first match wins when keys repeat.
		for(RestApiModelNode child : getChildNodes()) {
			if(StringUtils.equals(child.getKey(), key)) {
				return child;
			}
		}
		return null;
	}
}
