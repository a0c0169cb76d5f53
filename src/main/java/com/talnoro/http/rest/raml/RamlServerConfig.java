package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.TemplatedPathServerConfig;
import com.google.common.base.Function;

import java.net.URI;
import java.util.Collections;

import org.raml.v2.api.model.v10.api.Api;

/**
 * {@link TemplatedPathServerConfig} definition based on parsing a RAML api.
 *
 */
public class RamlServerConfig extends TemplatedPathServerConfig {

    /**
     * Constructs a new RAML server configuration.
     *
     * @param api the RAML api
     * @param locationUri uri of the server
     * @param tagNameFunction function which takes a path name and provides a tag for it
     */
    public RamlServerConfig(Api api, URI locationUri, Function<String, String> tagNameFunction) {
        // The version is passed as a fixed "version" template value; it may be null when the RAML
        // declares no version, since singletonMap accepts null values.
        super(getBaseUri(api),
              locationUri,
              tagNameFunction,
              new RamlBaseUriParamInfoSupplier(api),
              Collections.singletonMap("version", getVersion(api)));

    }

    private static String getBaseUri(Api api) {
        if (api.baseUri() == null) {
            return null;
        }
        return api.baseUri().value();
    }

    private static String getVersion(Api api) {
        if (api.version() == null) {
            return null;
        }
        return api.version().value();
    }

}
