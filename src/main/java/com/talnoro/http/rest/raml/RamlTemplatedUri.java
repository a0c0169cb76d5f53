/*
 * Parses the RAML API's base URI template. It passes null when no base URI is declared and lets
 * RamlVariableInfo describe the variables from the same API.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.TemplatedUriParser;

import java.net.URISyntaxException;
import java.util.function.UnaryOperator;

import org.raml.v2.api.model.v10.api.Api;

public class RamlTemplatedUri extends TemplatedUriParser {

	public RamlTemplatedUri(Api api, UnaryOperator<String> tagNameFunction) throws URISyntaxException {
		super(getBaseUri(api), tagNameFunction, new RamlVariableInfo(api));
	}

	private static String getBaseUri(Api api) {
		return api.baseUri() == null ? null : api.baseUri().value();
	}
}
