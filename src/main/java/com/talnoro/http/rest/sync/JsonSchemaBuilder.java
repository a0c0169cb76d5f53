/*
 * Prepares one JSON schema source resource for a sync source. The constructor asks the parser
 * context for a "jsonschema_schema" resource and gives it an ID built from the sync source ID with
 * an empty key. It applies the identity provider and proxy only when they are given, then restores
 * the settings from a config built from the project path of syncSourceConfigId.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;

public class JsonSchemaBuilder {

	private final SimpleSchemaSourceDefinition schemaSource;

	public JsonSchemaBuilder(String syncSourceID, SyncSourceParserContext context, String syncSourceConfigId, IdentityProvider identityProvider,
			ProxyExtension.ProxyDefinition proxyDefinition) {
		schemaSource = (SimpleSchemaSourceDefinition) context.createResource("jsonschema_schema");
		schemaSource.setID(com.talnoro.ghTester.synchronisation.model.SyncUtils.generateUniqueID(syncSourceID, "", "jsonschema_schema"));
		if (identityProvider != null) {
			schemaSource.setIdentityProvider(identityProvider);
		}
		if (proxyDefinition != null) {
			schemaSource.setProxyDefinition(proxyDefinition);
		}
		final Config config = SchemaSourcePanel.createSchemaSourceConfig(TaggedFilePathUtils.asProjectPath(syncSourceConfigId));
		schemaSource.restoreSchemaSourceState(config);
	}

	protected String getSchemaSourceId() {
		return schemaSource.getID();
	}

	/**
	 * Returns the same configured instance on every call; nothing is copied.
	 */
	public EditableResource build() {
		return schemaSource;
	}

}
