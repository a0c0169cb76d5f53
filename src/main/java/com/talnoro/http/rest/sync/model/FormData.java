/*
 * Holds a form's parameters plus a flag, false until set, that says whether parameters beyond the
 * listed ones are allowed.
 */
package com.talnoro.http.rest.sync.model;

import java.util.ArrayList;
import java.util.List;

public class FormData {

    private final List<FormParameter> parameters;
    private boolean allowAdditional;

    public FormData() {
        this(new ArrayList<>());
    }

    public FormData(List<FormParameter> parameters) {
        // The given list is kept, not copied, and getParameters returns it directly, so a change
        // through either reference shows in both.
        this.parameters = parameters;
    }

    public void addParameter(FormParameter parameter) {
        this.parameters.add(parameter);
    }

    public List<FormParameter> getParameters() {
        return this.parameters;
    }

    public void setAllowAdditional(boolean allowAddition) {
        allowAdditional = allowAddition;
    }

    public boolean allowsAdditional() {
        return allowAdditional;
    }
}
