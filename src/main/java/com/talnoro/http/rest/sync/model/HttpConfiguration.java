/*
 * One connection variant of a server: protocol, host, port and base path are fixed at
 * construction, while the credentials type and environment tags can be changed. The key and the
 * comparison data are built from the connection fields and credentials type; tags take part in
 * neither.
 */
package com.talnoro.http.rest.sync.model;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.CompareInfo;
import com.talnoro.utils.http.HTTPCredentials;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class HttpConfiguration extends AbstractRestApiModelNode {

    private final Protocol protocol;
    private final String host;
    private final String port;
    private final String basePath;
    /**
     * Starts as NONE, so a configuration whose credentials are never set still has a non-null key
     * part.
     */
    private HTTPCredentials credentialsType = HTTPCredentials.NONE;
    private Set<EnvironmentProperty> tags;

    public HttpConfiguration(Protocol protocol, String host, String port, String basePath, List<String> sourcePath) {
        super(sourcePath);
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.basePath = basePath;
    }

    @Override
    public String getKey() {
        // Joins the five parts with colons. For example, HTTPS, host h, port "8443" and base path
        // "/v1" give "HTTPS:h:8443:/v1:" followed by the credentials type's string form.
        // Configurations that differ only in tags therefore share a key.
        return protocol + ":" + host + ":" + port + ":" + basePath + ":" + credentialsType;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setTags(Set<EnvironmentProperty> tags) {
        this.tags = tags;
    }

    public Set<EnvironmentProperty> getTags() {
        // A null tag set reads as an empty set, so callers need no null check.
        return tags != null ? tags : Collections.emptySet();
    }

    public void setCredentialsType(HTTPCredentials credentialsType) {
        this.credentialsType = credentialsType;
    }

    public HTTPCredentials getCredentialsType() {
        return credentialsType;
    }

    @Override
    public CompareInfo getCompareInfo() {
        final CompareInfo compare = super.getCompareInfo();
        compare.add(protocol);
        compare.add(host);
        compare.add(port);
        compare.add(basePath);
        compare.add(credentialsType);
        return compare;
    }

    @Override
    public HttpConfiguration createShallowCopy(String key) {
        // The copy shares the same source path list and the same tag set object, and it has no
        // parent.
        HttpConfiguration copy = new HttpConfiguration(protocol, host, port, basePath, getSourcePath());
        copy.setName(getName());
        copy.setDocumentation(getDocumentation());
        copy.setDocumentationUri(getDocumentationUri());
        copy.setCredentialsType(credentialsType);
        copy.setTags(tags);
        return copy;
    }

    @Override
    public String generateDefaultName() {
        // If this configuration has no name specified, this is the fallback
        return "";
    }
}
