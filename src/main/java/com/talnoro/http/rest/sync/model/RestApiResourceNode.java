/*
 * A named grouping node whose key is supplied by the caller, not derived from its fields. Its name
 * lives in its own field.
 */
package com.talnoro.http.rest.sync.model;

import com.google.common.base.Preconditions;

import java.util.List;

public class RestApiResourceNode extends AbstractRestApiModelNode {

    private final String key;

    /**
     * This field is separate from the base class's name field, and getName and setName here bypass
     * the base class, so the blank-name fallback does not apply.
     */
    private String name;

    public RestApiResourceNode(String name, String key, List<String> sourcePath) {
        super(sourcePath);
        this.key = key;
        this.name = name;
    }

    @Override
    public final void setName(String name) {
        // Throws NullPointerException for a null name.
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
        final RestApiResourceNode source = this;
        // The copy uses the new key argument and delegates getParent to the source node without
        // being added to that parent's children.
        final RestApiResourceNode copy = new RestApiResourceNode(getName(), key, getSourcePath()) {
            @Override
            public RestApiModelNode getParent() {
                return source.getParent();
            }
        };
        copy.setDocumentation(getDocumentation());
        copy.setDocumentationUri(getDocumentationUri());
        return copy;
    }

    @Override
    public String generateDefaultName() {
        return name;
    }
}
