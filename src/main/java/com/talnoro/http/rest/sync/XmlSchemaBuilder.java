/*
 * Creates an XSD schema resource through the parser context and configures it entirely in the
 * constructor. It derives an ID from the sync source, applies an identity provider and proxy when
 * given, and restores state from a config built for the schema file's project path. build does no
 * further work and returns that same resource.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;

/**
 * Builds a schema source definition.
 */
public class XmlSchemaBuilder {
    private final SimpleSchemaSourceDefinition schemaSource;

    public XmlSchemaBuilder(String syncSourceID, SyncSourceParserContext parserContext, String schemaFile, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
        this.schemaSource = (SimpleSchemaSourceDefinition) parserContext.createResource("xsd_schema");
        // The source path passed is empty, so the ID depends only on syncSourceID and the fixed
        // type string.
        this.schemaSource.setID(SyncUtils.generateUniqueID(syncSourceID, "", "xsd_schema"));
        // A null identity provider or proxy leaves the resource's own setting unchanged.
        if (identityProvider != null){
            this.schemaSource.setIdentityProvider(identityProvider);
        }
        if(proxyDefinition != null){
            this.schemaSource.setProxyDefinition(proxyDefinition);
        }
        
        final Config rootConfig = SchemaSourcePanel.createSchemaSourceConfig(TaggedFilePathUtils.asProjectPath(schemaFile));
        this.schemaSource.restoreSchemaSourceState(rootConfig);
    }

    protected String getSchemaSourceId() {
        return this.schemaSource.getID();
    }

    public EditableResource build() {
        return this.schemaSource;
    }
}
