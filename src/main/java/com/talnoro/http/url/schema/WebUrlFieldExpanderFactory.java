/*
 * Creates WebUrlFieldExpander instances. The framework overload passes no schema model, so such
 * expanders resolve the model from their WebURLSchemaSource each time. The two-argument overload
 * lets a caller supply a model directly.
 */
package com.talnoro.http.url.schema;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.http.url.schema.model.URLSchemaModel;

public class WebUrlFieldExpanderFactory extends AbstractFieldExpanderFactory
{
    public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties fieldExpanderProperties, URLSchemaModel urlSchemaModel) {
        return new WebUrlFieldExpander(fieldExpanderProperties, urlSchemaModel);
    }

    @Override
    public IFieldExpander createFieldExpanderInstance(
            FieldExpanderProperties fieldExpanderProperties) {
               return createFieldExpanderInstance(fieldExpanderProperties, null);
    }
}
