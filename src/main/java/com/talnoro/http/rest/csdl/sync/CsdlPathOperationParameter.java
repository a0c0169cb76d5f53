/*
 * Holds one named operation or key parameter with its Olingo model type, so callers can read the
 * name and ask isString whether the type is string-compatible.
 */
package com.talnoro.http.rest.csdl.sync;

import org.apache.olingo.commons.api.edm.EdmPrimitiveType;
import org.apache.olingo.commons.api.edm.EdmType;
import org.apache.olingo.commons.core.edm.primitivetype.EdmString;

final class CsdlPathOperationParameter {
	private String name;
	private EdmType edmType;

	public CsdlPathOperationParameter(final String name, final EdmType edmType) {
		setName(name);
		setEdmType(edmType);
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	private EdmType getEdmType() {
		return edmType;
	}

	private void setEdmType(EdmType edmType) {
		this.edmType = edmType;
	}

	public boolean isString() {
		// True only for a primitive type that Olingo reports as compatible with EdmString; a null
		// or non-primitive type gives false.
		if (getEdmType() instanceof EdmPrimitiveType) {
			return ((EdmPrimitiveType) getEdmType()).isCompatible(EdmString.getInstance());
		}

		return false;
	}
}
