// Stand-in for the host product's JSON schema source.
package com.talnoro.json.schema;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.cache.StreamSchemaSource;

/**
 * A schema source read from a JSON schema document at the location its config holds; documents of
 * other kinds reach it through the registered schema source transformers.
 */
public class JSONSchemaSchemaSource implements StreamSchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("jsonschema", "JSON Schema");

	private final Config config;
	private final IdentityProvider identityProvider;
	private final ProxyExtension.ProxyDefinition proxyDefinition;

	public JSONSchemaSchemaSource(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
		this.config = config;
		this.identityProvider = identityProvider;
		this.proxyDefinition = proxyDefinition;
	}

	@Override
	public SchemaType getType() {
		return SCHEMA_TYPE;
	}

	public Config getConfig() {
		return config;
	}

	public IdentityProvider getIdentityProvider() {
		return identityProvider;
	}

	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return proxyDefinition;
	}
}
