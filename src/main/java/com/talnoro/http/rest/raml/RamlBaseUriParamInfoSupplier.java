/*
 * Answers description and default-value lookups for parameters declared in a RAML api's baseUri by
 * scanning the api's baseUriParameters on each call. Both lookups share one case-insensitive name
 * search and return null when no parameter matches or the matched parameter has no description.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.ParamInfoSupplier;

import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.system.types.MarkdownString;

/**
 * {@link ParamInfoSupplier} for the parameters defined in the baseUri.
 *
 */
class RamlBaseUriParamInfoSupplier implements ParamInfoSupplier {

    private final Api api;

    /**
     * Constructs a new {@link RamlBaseUriParamInfoSupplier}.
     *
     * @param api the RAML api
     */
    public RamlBaseUriParamInfoSupplier(Api api) {
        this.api = api;
    }

    @Override
    public String getDefaultValue(String paramKey) {
        TypeDeclaration param = getBaseUriParameter(paramKey);
        if (param == null) {
            return null;
        }
        return param.defaultValue();
    }

    @Override
    public String getDescription(String paramKey) {
        TypeDeclaration param = getBaseUriParameter(paramKey);
        if (param == null) {
            return null;
        }
        MarkdownString markdown = param.description();
        if (markdown == null) {
            return null;
        }
        return markdown.value();
    }

    /**
     * Linear scan that returns the first declared parameter whose name equals paramKey ignoring
     * case, so "Version" matches a parameter named "version"; returns null when none match.
     */
    private TypeDeclaration getBaseUriParameter(String paramKey) {
        for (TypeDeclaration param : api.baseUriParameters()) {
            if (param.name().equalsIgnoreCase(paramKey)) {
                return param;
            }
        }
        return null;
    }
}
