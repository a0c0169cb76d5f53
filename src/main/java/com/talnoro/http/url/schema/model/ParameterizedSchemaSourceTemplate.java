/*
 * Schema source template for the "URL" schema type. create builds a URLSchemaSource from the given
 * config, wraps it in a CachingSchemaSource and ignores the identity provider. The template also
 * supplies a fixed description, and a short description built from the config with the label "URL
 * schema".
 */
package com.talnoro.http.url.schema.model;

import com.talnoro.a3.a3utils.schema.SchemaSourceLocationRenderer;
import com.talnoro.a3.a3utils.schema.SchemaSourcePanel;
import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.a3.a3utils.schema.SchemaSourceTmplates;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

public class ParameterizedSchemaSourceTemplate implements SchemaSourceTemplate {
    /**
     * Same type name, "URL", as URLSchemaSource.SCHEMA_TYPE, but held as a separate instance.
     */
    public static final SchemaType SCHEMA_TYPE = new SchemaType("URL");

    public ParameterizedSchemaSourceTemplate() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SchemaSource create(final Config schemaConfig, final IdentityProvider ip) {
        // Callers reach URLSchemaSource only through the caching wrapper, which decides when
        // refreshSchema is run again.
        SchemaSource cachingSchemaSource = new CachingSchemaSource(new URLSchemaSource(schemaConfig));
        return cachingSchemaSource;
    }

    @Override
    public SchemaType getSourceType() {
        return SCHEMA_TYPE;
    }

    @Override
    public SchemaSourcePanel getSchemaSourcePanel(final TagSupport tagSupport, final MRUHistorySource urlHistorySource, final String sourceWithoutIdentity, final Component parent,
            final SchemaSourceLocationRenderer locationRendererForWrappedPanel) {
        return null;
    }

    @Override
    public String getSchemaDescription() {
        return "Configure parameterised URLs for use as schemas within IBM Rational Integration Tester";
    }

    @Override
    public String getShortSelfDescribingString(final Config schemaConfig) {
        // The label "URL schema" is passed to the shared helper along with the config to build the
        // short text.
        return SchemaSourceTmplates.getShortSelfDescribingString(schemaConfig, "URL schema");
    }
}
