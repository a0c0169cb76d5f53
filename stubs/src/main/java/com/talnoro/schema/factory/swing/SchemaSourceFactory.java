// Stand-in for the host product's schema source factory.
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

/** Builds schema sources of one type from their saved config. */
public interface SchemaSourceFactory {

	SchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition);

	SchemaType getSchemaType();
}
