/*
 * Supplies the RAML-specific adapter that the REST sync parser asks for. Each call builds a new
 * RamlParserAdapter and passes the location, tag-naming function and error handler straight
 * through.
 */
package com.talnoro.http.rest.raml;

import com.talnoro.http.rest.sync.RestSyncSourceAdapter;
import com.talnoro.http.rest.sync.RestSyncSourceAdapterFactory;
import com.talnoro.http.rest.sync.RestSyncSourceParser;

import java.net.URI;
import java.util.function.UnaryOperator;

public class RamlParserAdapterFactory implements RestSyncSourceAdapterFactory {

	@Override
	public RestSyncSourceAdapter createAdapter(URI locationUri, UnaryOperator<String> tagNamingFunction, RestSyncSourceParser.ErrorHandler errorHandler) {
		return new RamlParserAdapter(locationUri, tagNamingFunction, errorHandler);
	}

}
