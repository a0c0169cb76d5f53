/*
 * Adapts a RAML type declaration to the FormParameter interface. The collection format is fixed at
 * construction: "multi" for an array declaration and null for every other type.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.model.FormParameter;

import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class RamlFormParameter extends RamlParameter implements FormParameter {
    private final String collectionFormat;

    public RamlFormParameter(TypeDeclaration ramlType) {
        super(ramlType);
        collectionFormat = ramlType instanceof ArrayTypeDeclaration ? "multi" : null;
    }

    @Override
    public String getCollectionFormat() {
        return collectionFormat;
    }
}
