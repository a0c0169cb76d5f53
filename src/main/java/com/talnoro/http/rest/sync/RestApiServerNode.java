/*
 * Server entry of a REST API model holding an ordered list of HTTP configurations and an optional
 * URL schema name. Its key is derived from the source path, and security schemes create keyed
 * shallow copies of it through createShallowCopy. Those copies share the parent and documentation
 * with the source but receive their own copied configurations, which callers then modify through
 * the live list from getConfigurations.
 */
package com.talnoro.http.rest.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Model access to servers from REST API.
 */
public class RestApiServerNode extends AbstractRestApiModelNode {

    private static final String MIXED_PROTOCOLS_NAME = "HTTP(S)";

    private final List<HttpConfiguration> configurations = new ArrayList<>();
    private String urlSchemaName;
    private final String key;

    public RestApiServerNode(List<String> sourcePath) {
        super(sourcePath);
        // Joins the path segments with colons, e.g. ["servers", "0"] gives the key "servers:0".
        this.key = getSourcePath().stream().collect(Collectors.joining(":"));
    }

    /**
     * Returns the first configuration added, or null when none have been added.
     */
    public HttpConfiguration getDefaultHttpConfiguration(){
        if(configurations.isEmpty()){
            return null;
        }

        return configurations.iterator().next();
    }

    @Override
    public String getKey() {
        return key;
    }

    public void addConfiguration(HttpConfiguration configuration) {
        configurations.add(configuration);
    }

    /**
     * Returns the internal list itself, so callers can modify configurations in place.
     */
    public List<HttpConfiguration> getConfigurations() {
        return configurations;
    }

    public void setUrlSchemaName(String urlSchemaName) {
        this.urlSchemaName = urlSchemaName;
    }

    public String getUrlSchemaName() {
        return urlSchemaName;
    }

    /**
     * Default name is derived from distinct URL protocols (HTTP or HTTPS)
     */
    @Override
    public String generateDefaultName() {
        // With no configurations the reduction is empty and the name falls back to "HTTP(S)"; a
        // single configuration yields its own protocol's text.
        Optional<String> singleProtocol = getConfigurations().stream()
                .distinct()
                .map(HttpConfiguration::getProtocol)
                .map(Object::toString)
                .reduce((a, b) -> a == b ? a : MIXED_PROTOCOLS_NAME);

        return singleProtocol.orElse(MIXED_PROTOCOLS_NAME);
    }

    @Override
    public RestApiServerNode createShallowCopy(String key) {

        RestApiServerNode source = this;
        // The anonymous subclass reports the given key instead of the one derived from the source
        // path, and delegates getParent to the source so the copy sits in the same place in the
        // tree.
        RestApiServerNode copy = new RestApiServerNode(getSourcePath()) {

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
        // Each configuration is copied individually, so settings made on the copy's configurations
        // are kept on separate objects.
        getConfigurations().forEach(c -> copy.addConfiguration(c.createShallowCopy(null)));

        return copy;
    }
}
