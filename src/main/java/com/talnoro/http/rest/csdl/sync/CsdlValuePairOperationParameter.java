package com.talnoro.http.rest.csdl.sync;

import com.talnoro.type.NativeTypes;

/**
 * A name value pair. This object exists because we might have parameters that
 * look like Dictionarys in the Operations menu however they actually exist
 * as a name value pair that is single valued.
 */
final class CsdlValuePairOperationParameter {
	private String name, value;
	private NativeTypes type;
	private String defaultValue = ""; //$NON-NLS-1$

	/**
	 * The default value is assigned after the chained constructors, replacing the empty default
	 * they set.
	 */
	public CsdlValuePairOperationParameter(final String name, final String value, final NativeTypes type, String defaultValue) {
		this ( name, value, type );
		this.defaultValue = defaultValue;
	}

	public CsdlValuePairOperationParameter(final String name, final String value, final NativeTypes type) {
		this ( name, value );
		this.type = type;
	}

	/**
	 * With no type given, the parameter is a STRING with an empty default value.
	 */
	public CsdlValuePairOperationParameter(final String name, final String value) {
		setName(name);
		setValue(value);
		this.type = NativeTypes.STRING;
		this.defaultValue = ""; //$NON-NLS-1$
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	public NativeTypes getType() {
		return this.type;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}
}
