/*
 * Holds a list of form parameters plus a flag that says whether parameters beyond the listed ones
 * are allowed.
 */
package com.talnoro.http.rest.sync;

import java.util.ArrayList;
import java.util.List;

public class FormData {
	private final List<FormParameter> parameters;
	private boolean allowAdditional;
	
	public FormData(){
		this(new ArrayList<>());
	}

	public FormData(List<FormParameter> parameters) {
		// The given list is kept, not copied, so addParameter writes into the caller's list and
		// getParameters returns that same live list.
		this.parameters = parameters;
	}

	public void addParameter(FormParameter parameter){
		parameters.add(parameter);
	}
	
	public List<FormParameter> getParameters(){
		return parameters;
	}

	public void setAllowAdditional(boolean allowAddition) {
		this.allowAdditional = allowAddition;
	}

	public boolean allowsAdditional() {
		return allowAdditional;
	}
}
