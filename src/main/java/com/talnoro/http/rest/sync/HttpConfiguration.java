/*
 * Model node for one HTTP endpoint setting: protocol, host, port, base path, credentials type and
 * optional environment tags. The key joins the first five of these with colons. getCompareInfo
 * appends the same five after the base class's name and documentation entries. createShallowCopy
 * rebuilds the node from its fields but carries no parent or children.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.utils.http.HTTPCredentials;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class HttpConfiguration extends AbstractRestApiModelNode {
	private final Protocol protocol;
	private final String host;
	private final String port;
	private final String basePath;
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
		// Example: protocol HTTPS, host "api", port "443" and base path "/v1" give
		// "HTTPS:api:443:/v1:" followed by the credentials value's string form. Changing the
		// credentials after the node is added to a parent changes the key that getChildByKey
		// matches on.
		return 	protocol + ":" + host + ":" + port + ":" + basePath + ":" + credentialsType;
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
	
	public Set<EnvironmentProperty> getTags(){
		// Tags stay null until setTags is called; the empty-set fallback lets callers iterate
		// without a null check.
		return tags != null ? tags : Collections.emptySet();
	}
	
	public void setCredentialsType(HTTPCredentials credentialsType) {
		this.credentialsType = credentialsType;
	}
	
	public HTTPCredentials getCredentialsType() {
		return credentialsType;
	}
	
	@Override
	public CompareInfo getCompareInfo(){
		CompareInfo info = super.getCompareInfo();
		info.add(protocol);
		info.add(host);
		info.add(port);
		info.add(basePath);
		info.add(credentialsType);
		return info;
	}

	@Override
	public HttpConfiguration createShallowCopy(String key) {
		// The key argument is unused, so the copy keeps the same key. The tag set object is shared
		// with the original.
		HttpConfiguration prev = new HttpConfiguration(protocol, host, port, basePath, getSourcePath());
		prev.setName(getName());
		prev.setDocumentation(getDocumentation());
		prev.setDocumentationUri(getDocumentationUri());
		prev.setCredentialsType(credentialsType);
		prev.setTags(tags);
		return prev;
	}
	@Override
	public String generateDefaultName() {
		// An empty default name means getName returns "" while no name is set.
		return "";
	}
}
