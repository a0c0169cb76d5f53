/*
 * Supplies RestSyncSourceParser with OasParserAdapter instances, passing the location, tag naming
 * function and error handler straight through and building a new adapter on each call.
 */
package com.talnoro.http.rest.openapi.v3;

import com.talnoro.http.rest.sync.RestSyncSourceAdapter;
import com.talnoro.http.rest.sync.RestSyncSourceAdapterFactory;
import com.talnoro.http.rest.sync.RestSyncSourceParser;

import java.net.URI;
import java.util.function.UnaryOperator;

/**
 * A factory to create instances of {@link OasParserAdapter}.
 */
final class OasParserAdapterFactory implements RestSyncSourceAdapterFactory {

    @Override
    public RestSyncSourceAdapter createAdapter(final URI locationUri, final UnaryOperator<String> tagNamingFunction, final RestSyncSourceParser.ErrorHandler errorHandler) {
        return new OasParserAdapter(locationUri, tagNamingFunction, errorHandler);
    }

}
