/*
 * Holds the state shared by synced REST api elements: a fixed source path, a mutable name,
 * documentation text and link, and a parent element, while getKey is left to subclasses. Name and
 * documentation start as empty strings rather than null. toString nests the parent's text with
 * extra indentation.
 */
package com.talnoro.http.rest.sync;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractRestApiSyncable implements RestApiSyncable {

    private final List<String> sourcePath;
    private String name = "";
    private String documentation = "";
    private URI documentationUri;
    private RestApiSyncable parent;

    /**
     * A null source path becomes an empty list. The stored list is an unmodifiable view, so
     * callers cannot change it through getSourcePath, though later changes made to the passed-in
     * list stay visible.
     */
    public AbstractRestApiSyncable(List<String> sourcePath) {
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
        return this.name;
    }

    @Override
    public String getDocumentation() {
        return this.documentation;
    }

    @Override
    public URI getDocumentationUri() {
        return this.documentationUri;
    }

    public void setParent(RestApiSyncable parent) {
        this.parent = parent;
    }

    @Override
    public RestApiSyncable getParent() {
        return this.parent;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AbstractSyncable [\n");
        builder.append("getSourcePath()=");
        builder.append(this.getSourcePath());
        builder.append(",\n");
        builder.append("getKey()=");
        builder.append(this.getKey());
        builder.append(",\n");
        builder.append("getName()=");
        builder.append(this.getName());
        builder.append(",\n");
        builder.append("getDocumentation()=");
        builder.append(this.getDocumentation());
        builder.append(",\n");
        builder.append("getDocumentationUri()=");
        builder.append(this.getDocumentationUri());
        builder.append(",\n");
        builder.append("getParent()=");
        // Each newline in the parent's text gains a trailing space, so a chain of parents prints
        // with one more level of indent per ancestor.
        builder.append(this.getParent() == null ? null : this.getParent().toString().replaceAll("\n", "\n "));
        builder.append("\n]");
        return builder.toString();
    }

}
