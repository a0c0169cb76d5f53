/*
 * A query parameter that is only a bare name. It is optional and typed as a string, has no default
 * value, tag or description, and is not written as a name=value pair.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.http.rest.sync.model.QueryParameter;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

final class StringLiteral implements QueryParameter {
	private final String name;

	/**
	 * The name is stored as given, and a null name is not rejected.
	 */
	StringLiteral(final String name) {
		this.name = name;
	}

	@Override public boolean isRequired()      { return false; }
	@Override public Type    getType()         { return NativeTypes.STRING.getInstance(); }
	@Override public String getName()          { return this.name; }
	@Override public String getDefaultValue()  { return null; }
	@Override public boolean isNameValuePair() { return false; }
	@Override public EnvironmentProperty getTag() { return null; }

	@Override
	public String getDescription() {
		return null;
	}
}
