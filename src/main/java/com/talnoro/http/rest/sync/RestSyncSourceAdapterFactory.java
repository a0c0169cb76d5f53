package com.talnoro.http.rest.sync;

import java.net.URI;
import java.util.function.UnaryOperator;

public interface RestSyncSourceAdapterFactory {

	/**
	 * Create a REST sync source adapter for the specified location
	 *
	 * @param location
	 *            a unique identifier (source file/URL) for the sync source
	 * @param propertyResolver
	 *            looks up property values from the environment
	 * @param errorHandler
	 *            a strategy for dealing with errors
	 * @return an adapter for the specified location
	 */
	public RestSyncSourceAdapter createAdapter(URI location, UnaryOperator<String> propertyResolver,
		RestSyncSourceParser.ErrorHandler errorHandler);
}
