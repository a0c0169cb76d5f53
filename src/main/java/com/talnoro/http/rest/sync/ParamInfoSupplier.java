package com.talnoro.http.rest.sync;

/**
 * Provides paramater information which is supplemental to
 * basic rest function.
 *
 */
public interface ParamInfoSupplier {

    /**
     * Returns the parameter description.
     *
     * @param paramKey the parameter key
     * @return the parameter description
     */
    String getDescription(String paramKey);

    /**
     * Returns the parameter default.
     *
     * @param paramKey the parameter key
     * @return the parameter default
     */
    String getDefaultValue(String paramKey);
}
