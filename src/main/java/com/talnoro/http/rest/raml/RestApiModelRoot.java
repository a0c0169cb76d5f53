/*
 * Resource node at the top of a REST model, built with "ROOT" for both of its first two arguments;
 * its default name is just that name.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.model.RestApiResourceNode;

public class RestApiModelRoot extends RestApiResourceNode {

	private static final String ROOT_NAME = "ROOT";

	public RestApiModelRoot() {
		super(ROOT_NAME, ROOT_NAME, null);
	}

	@Override
	public String generateDefaultName() {
		return getName();
	}
}
