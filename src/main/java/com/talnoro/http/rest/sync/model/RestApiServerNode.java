/*
 * A server node holding HTTP configurations in insertion order and the name of a URL schema. Its
 * key is the source path joined with colons, and its default name sums up the protocols of its
 * configurations.
 */
package com.talnoro.http.rest.sync.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class RestApiServerNode extends AbstractRestApiModelNode {

    private static final String MIXED_PROTOCOLS_NAME = "HTTP(S)";

    private final List<HttpConfiguration> configurations = new ArrayList<>();
    private String urlSchemaName;
    /**
     * Field initializers run after the super constructor, so the source path is already set. For
     * example, ["api", "servers"] gives "api:servers", and an empty path gives "".
     */
    private final String key = getSourcePath().stream()
            .collect(Collectors.joining(":"));

    public RestApiServerNode(List<String> sourcePath) {
        super(sourcePath);
    }

    public HttpConfiguration getDefaultHttpConfiguration() {
        if (configurations.isEmpty()) {
            return null;
        }
        // The first configuration added is the default; returns null when there are none.
        return configurations.iterator().next();
    }

    @Override
    public String getKey() {
        return key;
    }

    public void addConfiguration(HttpConfiguration configuration) {
        this.configurations.add(configuration);
    }

    public List<HttpConfiguration> getConfigurations() {
        return configurations;
    }

    public void setUrlSchemaName(String urlSchemaName) {
        this.urlSchemaName = urlSchemaName;
    }

    public String getUrlSchemaName() {
        return urlSchemaName;
    }

    @Override
    public String generateDefaultName() {
        // Reduces to one protocol name when all match and to "HTTP(S)" otherwise. Two HTTPS
        // configurations give "HTTPS", HTTP plus HTTPS give "HTTP(S)", and no configurations give
        // "HTTP(S)" through orElse. The == test works because an enum constant's toString returns
        // the same name string each time.
        final Optional<String> singleProtocol = getConfigurations().stream()
                .distinct()
                .map(HttpConfiguration::getProtocol).map(Object::toString)
                .reduce((a, b) -> a == b ? a : MIXED_PROTOCOLS_NAME);
        return singleProtocol.orElse(MIXED_PROTOCOLS_NAME);
    }

    @Override
    public RestApiServerNode createShallowCopy(String key) {
        final RestApiServerNode source = this;
        // The copy returns the key passed in rather than its source-path key, and delegates
        // getParent to the source node.
        final RestApiServerNode copy = new RestApiServerNode(getSourcePath()) {
            @Override
            public RestApiModelNode getParent() {
                return source.getParent();
            }

            @Override
            public String getKey() {
                return key;
            }
        };
        copy.setName(getName());
        copy.setDocumentation(getDocumentation());
        copy.setDocumentationUri(getDocumentationUri());
        copy.setUrlSchemaName(getUrlSchemaName());
        // Each configuration is copied as well, so the copy's list and entries are separate from
        // the source node's.
        getConfigurations().forEach(c -> copy.addConfiguration(c.createShallowCopy(null)));
        return copy;
    }
}
