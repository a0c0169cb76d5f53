/*
 * A keyed syncable for a REST resource that collects child resources in insertion order.
 */
package com.talnoro.http.rest.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestApiResource extends AbstractRestApiSyncable {
	private final List<RestApiResource> children = new ArrayList<>();
	
	private final String key;
	
	public RestApiResource(String key, List<String> sourcePath) {
		super(sourcePath);

		this.key = key;
	}
	
	@Override
	public String getKey() {
		return key;
	}
	
	public void child(RestApiResource child) {
		children.add(child);
	}
	
	/**
	 * The view is read-only but reflects children added later through child.
	 */
	public List<RestApiResource> getChildren() {
		return Collections.unmodifiableList(children);
	}
}
