/*
 * Contract for nodes of the REST API model tree. Each node has a key, a source path, a name and
 * documentation, a parent and children, comparison data, and a way to make a shallow copy under a
 * given key.
 */
package com.talnoro.http.rest.sync.model;

import com.talnoro.http.rest.sync.CompareInfo;
import com.talnoro.utils.StringUtils;

import java.net.URI;
import java.util.List;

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

    RestApiModelNode createShallowCopy(String key);

    /**
     * Searches a copy of the children in order and returns the first one whose key equals the
     * given key, or null if none does.
     */
    default RestApiModelNode getChildByKey(String key) {
        for (RestApiModelNode child : getChildNodes()) {
            if (StringUtils.equals(child.getKey(), key)) {
                return child;
            }
        }
        return null;
    }
}
