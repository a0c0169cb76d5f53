/*
 * Models a REST API transport as an ordered list of physical HTTP transports plus an optional
 * transport-scoped security scheme, and derives a sync key from them. Host, port and SSL are all
 * read from the first physical entry. With no physicals added, these fall back to empty strings
 * and false. The key therefore depends on the order of addPhysicalTransport calls and on whether a
 * security scheme is set.
 */
package com.talnoro.http.rest.sync;

import java.util.ArrayList;
import java.util.List;

public class RestApiTransport extends AbstractRestApiSyncable {

	/**
	 * Kept in insertion order, and only the first element drives host, port, SSL and the key;
	 * getServerConfigs and getPhysicals both return this same live list.
	 */
	private final List<RestApiPhysicalHttpTransport> physicalTransports = new ArrayList<RestApiPhysicalHttpTransport>();
	private RestApiSecurityScheme.TransportScopedSecurityScheme securityScheme;
	
	private String urlSchemaName;

	public RestApiTransport (List<String> sourcePath) {
		super(sourcePath);
	}
	
	public void setSecurityScheme(RestApiSecurityScheme.TransportScopedSecurityScheme securityScheme) {
		this.securityScheme = securityScheme;
	}

	public boolean isSsl() {
		RestApiPhysicalHttpTransport physical = getPhysical();
		if (physical == null) {
			return false;
		}
		// The check is case-insensitive and must match the whole scheme, so "HTTPS" counts as SSL
		// while "http" or "https2" do not.
		return physical.getConfig().getScheme().matches("(?i)https");
	}
	
	public String getHost() {
		RestApiPhysicalHttpTransport physical = getPhysical();
		if (physical == null) {
			return "";
		}
		return physical.getConfig().getHost();
	}
	
	public String getPort() {
		RestApiPhysicalHttpTransport physical = getPhysical();
		if (physical == null) {
			return "";
		}
		return physical.getConfig().getPort();
	}
	
	public RestApiPhysicalHttpTransport getPhysical() {
		if (physicalTransports.isEmpty()) {
			return null;
		}
		return physicalTransports.iterator().next();
	}
	
	public RestApiSecurityScheme.TransportScopedSecurityScheme getSecurityScheme() {
		return securityScheme;
	}
	
	@Override
	public String getKey() {
		return createKeyFor(this);
	}
	
	public void addPhysicalTransport(RestApiPhysicalHttpTransport physical) {
		physicalTransports.add(physical);
	}

	public List<RestApiPhysicalHttpTransport> getServerConfigs() {
		return physicalTransports;
	}
	
	/**
	 * Builds protocol:host:port and lower-cases the result. For example, an SSL physical with host
	 * "Api.Local", port "8443" and no security scheme gives the HTTPS protocol text followed by
	 * ":api.local:8443".
	 */
	private static String createKeyFor(RestApiTransport transport) {
		StringBuilder sb = new StringBuilder();
		sb.append(transport.isSsl() ? Protocol.HTTPS : Protocol.HTTP);
		sb.append(":");
		sb.append(transport.getHost());
		sb.append(":");
		sb.append(transport.getPort());
		// The name is appended only when a security scheme is set, so transports at the same
		// address with schemes are told apart by name, while ones without a scheme share a key.
		if (transport.getSecurityScheme() != null) {
			sb.append(":");
			sb.append(transport.getName());
		}
		return sb.toString().toLowerCase();
	}

	public List<RestApiPhysicalHttpTransport> getPhysicals() {
		return physicalTransports;
	}

	/**
	 * Sets a user friendly name for the transport
	 */
	public void setUrlSchemaName(String urlSchemaName) {
		this.urlSchemaName = urlSchemaName;
	}
	
	/**
	 * Returns a user friendly name for the transport
	 */
	public String getUrlSchemaName() {
		return this.urlSchemaName;
	}
	
}
