/*
 * Collects variables for a RAML API: first each base URI parameter with its default value and
 * description, then a "version" variable holding the API version, or null when none is declared.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.VariableInfo;

import org.raml.v2.api.model.v10.api.Api;

/**
 * TODO: consider supporting Environment tag attribute
 */
class RamlVariableInfo extends VariableInfo {
	private static final String VERSION_VAR = "version";

	public RamlVariableInfo(Api model) {		
		model.baseUriParameters().forEach(uriParam -> addVariable(uriParam.name(), uriParam.defaultValue(), RamlUtils.getString(uriParam.description())));
		addVariable(VERSION_VAR, getVersion(model), null);
	}

	private static String getVersion(Api model) {
		if (model.version() == null) {
			return null;
		}
		return model.version().value();
	}
}
