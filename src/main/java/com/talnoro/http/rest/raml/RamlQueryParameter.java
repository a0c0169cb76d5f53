/*
 * Presents a RAML type declaration as a query parameter. Callers may override the name and the
 * required flag, and every other value comes from RamlParameter.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.model.QueryParameter;

import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class RamlQueryParameter extends RamlParameter implements QueryParameter {

	private final String name;
	private final boolean isNameValuePair;

	private final Boolean isRequiredOverride;

	public RamlQueryParameter(TypeDeclaration parent, boolean isNameValuePair) {
		// Both overrides are null here, so the name and the required flag fall back to the
		// declaration.
		this(parent, null, isNameValuePair, null);
	}

	public RamlQueryParameter(TypeDeclaration parent, String nameOverride, boolean isNameValuePair, Boolean isRequiredOverride) {
		super(parent);
		this.name = nameOverride;
		this.isNameValuePair = isNameValuePair;
		this.isRequiredOverride = isRequiredOverride;
	}

	@Override
	public boolean isNameValuePair() {
		return isNameValuePair;
	}

	@Override
	public boolean isRequired() {
		// When the override is non-null it wins, even when it is false.
		return isRequiredOverride != null ? isRequiredOverride.booleanValue() : super.isRequired();
	}

	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		return super.getName();
	}

}
