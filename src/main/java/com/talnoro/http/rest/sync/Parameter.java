/*
 * Describes one request parameter and provides a builder that makes string-typed instances. The
 * builder collects the name, default value, description, required flag and tag. build returns an
 * anonymous Parameter that reads those builder fields.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

public interface Parameter {
	String getName();
	Type getType();
	String getDefaultValue();
	String getDescription();
	boolean isRequired();
	EnvironmentProperty getTag();
	
	public static class Builder {
		final String name;
		/**
		 * The type is fixed to the native string type; the builder has no method to change it.
		 */
		final Type type = NativeTypes.STRING.getInstance();
		String defaultValue = null;
		String description;
		/**
		 * Unless set, a parameter is not required and has null default value, description and tag.
		 */
		boolean isRequired = false;
		EnvironmentProperty tag;
	
		/**
		 * The constructor is private, so newStringParemeter is the only way to get a builder.
		 */
		private Builder(String name) {
			this.name = name;
		}
		
		public static Builder newStringParemeter(String name){
			return new Builder(name);	
		}
		
		public Builder defaultValue(String value) {
			this.defaultValue = value;
			return this;
		}
		
		public Builder description(String description) {
			this.description = description;
			return this;
		}
		
		public Builder required(boolean isRequired) {
			this.isRequired = isRequired;
			return this;
		}
		
		public Builder tag(EnvironmentProperty property) {
			this.tag = property;
			return this;
		}
		
		public Parameter build() {
			// The returned object reads the builder's fields on every call instead of copying
			// them. Calling a setter on the same builder after build therefore changes what
			// parameters already built return.
			return new Parameter() {
				@Override public String getName() { return name; }
				@Override public Type getType() { return type; }
				@Override public String getDefaultValue() { return defaultValue; }
				@Override public boolean isRequired() { return isRequired; }
				@Override public EnvironmentProperty getTag() { return tag; }
				@Override public String getDescription() { return description; }
			};
		}
	}

}
