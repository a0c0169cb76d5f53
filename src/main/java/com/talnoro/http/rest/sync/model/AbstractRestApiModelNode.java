/*
 * Base class for every node of the REST API model tree. It holds the name, documentation,
 * documentation URI, an unmodifiable source path and the two-way parent/child links, and leaves
 * the key, default name and shallow copy to subclasses. setParent and addChild call each other, so
 * setting either end of a link updates both sides. getCompareInfo supplies the common fields that
 * subclasses add to.
 */
package com.talnoro.http.rest.sync.model;

import com.talnoro.http.rest.sync.CompareInfo;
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

    public AbstractRestApiModelNode(List<String> sourcePath) {
        // A null source path becomes an empty list. Either way the node stores an unmodifiable
        // view, so getSourcePath().add throws.
        if (sourcePath == null) {
            sourcePath = new ArrayList<>();
        }
        this.sourcePath = Collections.unmodifiableList(sourcePath);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }

    @Override
    public void setDocumentationUri(URI documentationUri) {
        this.documentationUri = documentationUri;
    }

    @Override
    public List<String> getSourcePath() {
        return sourcePath;
    }

    @Override
    public String getName() {
        // A blank or null stored name falls back to the subclass's generateDefaultName. The field
        // starts as "", so an unnamed node shows the default.
        if (StringUtils.isBlankOrNull(name)) {
            return generateDefaultName();
        }
        return name;
    }

    public abstract String generateDefaultName();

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
        // parent must not be null. This contains check ends the mutual recursion: addChild sees
        // that the child's parent is already this node and does not call back.
        if (!parent.getChildNodes().contains(this)) {
            parent.addChild(this);
        }
    }

    @Override
    public void addChild(RestApiModelNode child) {
        // There is no duplicate check, so adding the same child twice lists it twice. The callback
        // through setParent stops at its contains check.
        children.add(child);
        if (child.getParent() != this) {
            child.setParent(this);
        }
    }

    @Override
    public List<RestApiModelNode> getChildNodes() {
        return new ArrayList<>(children);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("AbstractSyncable [\n");
        builder.append("getSourcePath()=");
        builder.append(getSourcePath());
        builder.append(",\ngetKey()=");
        builder.append(getKey());
        builder.append(",\ngetName()=");
        builder.append(getName());
        builder.append(",\ngetDocumentation()=");
        builder.append(getDocumentation());
        builder.append(",\ngetDocumentationUri()=");
        builder.append(getDocumentationUri());
        builder.append(",\ngetParent()=");
        // Only the parent chain is printed, each level indented one more space. Children are never
        // visited.
        builder.append(getParent() == null ? null : getParent().toString().replaceAll("\n", "\n "));
        builder.append("\n]");
        return builder.toString();
    }

    @Override
    public CompareInfo getCompareInfo() {
        // Uses getName(), so a generated default name also takes part in the comparison.
        return CompareInfo.newBuilder().add(getName()).add(getDocumentation()).add(getDocumentationUri());
    }
}
