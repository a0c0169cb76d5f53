package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.rest.sync.model.FormParameter;
import com.talnoro.type.Type;

/**
 * Form parameter implementing the {@link FormParameter} interface.
 */
public class OasFormParameter extends OasParameter implements FormParameter {

    /**
     * All values are handed unchanged to the shared parameter base class.
     */
    public OasFormParameter(final String name, final Type type, final String defaultValue, final String description, final boolean required) {
        super(name, type, defaultValue, description, required);
    }

    @Override
    public String getCollectionFormat() {
        // TODO Return the collection format
        return null;
    }

}
