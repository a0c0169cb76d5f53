/*
 * Factory that turns config into a WebFormUrlEncodedSchemaSource. It reports the same schema type
 * constant as the source itself.
 */
package com.talnoro.a3.http.webforms.urlencoded;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.swing.AbstractSchemaSourceFactory;

public class WebFormUrlEncodedSchemaSourceTemplate extends AbstractSchemaSourceFactory {
    @Override
    public SchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
        // Only the config is used; the identity provider and proxy definition are ignored.
        return new WebFormUrlEncodedSchemaSource(config);
    }

    @Override
    public SchemaType getSchemaType() {
        return WebFormUrlEncodedFieldExpanderFactory.SCHEMA_TYPE;
    }
}
