/*
 * Hands out the schema builders for one REST sync source, creating each on first request and
 * reusing it afterwards. URL schema builders are kept per schema name, while form, JSON and XML
 * schema builders exist at most once each. All of them share the sync source ID, parser context
 * and location given at construction.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.identity.IdentityProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RestSyncSchemaBuilder {
	private final Map<String, WebUrlSchemaBuilder> urlSchemaBuilders = new HashMap<>();
	private WebFormSchemaBuilder webFormSchemaBuilder = null;
	private JsonSchemaBuilder jsonSchemaBuilder = null;
	private XmlSchemaBuilder xmlSchemaBuilder = null;

	private final String syncSourceID;
	private final SyncSourceParserContext context;
	private final String name;
	private final String location;
	private final RestSyncSourceAdapter adapter;
	private final IdentityProvider identityProvider;
	private final ProxyExtension.ProxyDefinition proxyDefinition;

	public RestSyncSchemaBuilder(String syncSourceID, SyncSourceParserContext context, String location, String name, RestSyncSourceAdapter adapter, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {
		this.syncSourceID = syncSourceID;
		this.context = context;
		this.location = location;
		this.name = name;
		this.adapter = adapter;
		this.identityProvider = identityProvider;
		this.proxyDefinition = proxyDefinition;
	}

	/**
	 * A null name is a valid HashMap key and selects the default schema, which is named after the
	 * source and has an empty namespace and the adapter's description. Any other name serves as
	 * both the schema name and the namespace. basePath is applied only when the builder is
	 * created, so a later call with a different basePath returns the existing builder unchanged.
	 */
	public WebUrlSchemaBuilder getWebUrlSchemaBuilder(String urlSchemaName, String basePath) {
		WebUrlSchemaBuilder builder = this.urlSchemaBuilders.get(urlSchemaName);
		if (builder == null) {
			String schemaName;
			String namespace;
			String description = null;
			if (urlSchemaName == null) {
				schemaName = this.name;
				namespace = "";
				description = adapter.getDescription();
			} else {
				schemaName = urlSchemaName;
				namespace = urlSchemaName;
			}
			builder = new WebUrlSchemaBuilder(schemaName, description, namespace, this.syncSourceID, this.context);
			builder.basePath(basePath);
			this.urlSchemaBuilders.put(urlSchemaName, builder);

		}
		return builder;

	}

	/**
	 * Returns the map's live values view, which also reflects builders added later.
	 */
	public Collection<WebUrlSchemaBuilder> getUrlSchemaBuilders() {
		return this.urlSchemaBuilders.values();
	}

	public WebFormSchemaBuilder getWebFormSchemaBuilder() {
		if (this.webFormSchemaBuilder == null) {
			this.webFormSchemaBuilder = new WebFormSchemaBuilder(this.syncSourceID, this.context, this.location);
		}
		return this.webFormSchemaBuilder;
	}

	public JsonSchemaBuilder getJsonSchemaSourceBuilder() {
		if (this.jsonSchemaBuilder == null) {
			this.jsonSchemaBuilder = new JsonSchemaBuilder(this.syncSourceID, this.context, this.location, this.identityProvider, this.proxyDefinition);
		}
		return this.jsonSchemaBuilder;
	}

	public XmlSchemaBuilder getXmlSchemaSourceBuilder() {
		if (this.xmlSchemaBuilder == null) {
			this.xmlSchemaBuilder = new XmlSchemaBuilder(this.syncSourceID, this.context, location, this.identityProvider, this.proxyDefinition);
		}
		return this.xmlSchemaBuilder;
	}

	public boolean hasWebUrlSchema() {
		return !this.urlSchemaBuilders.isEmpty();
	}

	/**
	 * True only once getWebFormSchemaBuilder has been called; hasXmlSchema works the same way.
	 */
	public boolean hasWebFormSchema() {
		return this.webFormSchemaBuilder != null;
	}

	/**
	 * Unlike the other checks, this asks the adapter and does not depend on whether a JSON builder
	 * was created.
	 */
	public boolean hasJsonSchema() {
		return adapter.requiresJsonSchemaSource();
	}

	public boolean hasXmlSchema() {
		return this.xmlSchemaBuilder != null;
	}
}
