/*
 * Factory for the URL schema type: it builds a WebURLSchemaSource from the given config, ignores
 * the identity provider and proxy definition, and reports that source's SCHEMA_TYPE.
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.swing.AbstractSchemaSourceFactory;

public class WebURLSchemaSourceTemplate extends AbstractSchemaSourceFactory{

    @Override
    public SchemaSource create(Config schemaSourceConfig, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxydefinition)
    {
        return new WebURLSchemaSource( schemaSourceConfig);
    }

    @Override
    public SchemaType getSchemaType() {
        return WebURLSchemaSource.SCHEMA_TYPE;
    }

}
