/*
 * Holds the key and the server configuration of one physical HTTP transport; the operation
 * transformer reaches the config through a transport's getPhysical.
 */
package com.talnoro.http.rest.sync;

import java.util.List;

public class RestApiPhysicalHttpTransport extends AbstractRestApiSyncable {
	
	private final String key;
	
	/**
	 * Null until setConfig is called, and getServerConfig then reports no server.
	 */
	private RestApiServerConfig config;
	
	public RestApiPhysicalHttpTransport(String key, List<String> sourcePath) {
		super(sourcePath);
		
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setConfig(RestApiServerConfig config) {
		this.config = config;
	}
	
	public RestApiServerConfig getConfig() {
		return config;
	}
}
