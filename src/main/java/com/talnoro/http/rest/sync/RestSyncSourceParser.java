/*
 * Reads a REST API description from a file or URL and turns it into sync results. The constructor
 * takes the location and its type from config, and `parse` first resolves tags in the location and
 * builds a URI. While the factory-made adapter reads the source, a proxy and a JVM-wide
 * authenticator are in place. The adapter's node tree is then walked so a visitor can fill the
 * `SyncResults`, and finally the schema sources gathered by a `RestSyncSchemaBuilder` are added.
 * Problems found while the adapter is created are copied into the results first, and any error
 * there ends the parse early.
 */
package com.talnoro.http.rest.sync;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionUtils;
import com.talnoro.config.Config;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncProblem;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.model.RestApiModelNode;
import com.talnoro.http.rest.sync.model.RestApiOperationNode;
import com.talnoro.http.rest.sync.model.RestApiResourceNode;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.problems.Problem;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.ScopedAuthenticator;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.eclipse.core.runtime.IProgressMonitor;

public class RestSyncSourceParser implements SyncSourceParser {

	private final String syncSourceID;
	private final TagDataStore tagDataStore;

	/**
	 * Builds tag names scoped to the sync source, for example "Pets" and "id" give "Pets/id".
	 * `String.valueOf` turns a null source name into "null".
	 */
	private static final class TagNamer implements UnaryOperator<String> {

		private static final String TAG_NAME_SEPARATOR = "/";
		private final String syncSourceName;

		private TagNamer(String syncSourceName) {
			this.syncSourceName = syncSourceName;
		}

		@Override
		public String apply(String name) {
			return new StringBuilder(String.valueOf(syncSourceName)).append(TAG_NAME_SEPARATOR).append(name).toString();
		}
	}

	/**
	 * Both fields stay null when the constructor gets no config, so `parse` then fails the
	 * blank-location check.
	 */
	private String location = null;
	private LocationType type = null;
	private final RestSyncSourceAdapterFactory adapterFactory;

	public RestSyncSourceParser(String syncSourceID, Config config, TagDataStore tagDataStore,
			RestSyncSourceAdapterFactory adapterFactory) {
		this.syncSourceID = syncSourceID;
		this.tagDataStore = tagDataStore;
		this.adapterFactory = adapterFactory;

		// A FILE type reads the "location" child, while any other type, including a null one,
		// reads "locationURI". A missing child leaves an empty string, which `parse` rejects as
		// blank.
		if (config != null) {
			type = config.getEnum(LocationType.class, "locationtype");

			Config cfg = null;
			if (type == LocationType.FILE) {
				cfg = config.getChild("location");
			} else {
				cfg = config.getChild("locationURI");
			}
			this.location = (cfg == null) ? "" : cfg.getTextValue();
		}
	}

	@Override
	public SyncResults parse(SyncSourceParserContext adaptor, IProgressMonitor monitor, List<SyncResults> dependencies)
			throws SyncException {
		// swagger sync requires a file / location
		if (StringUtils.isBlankOrNull(this.location)) {
			throw new SyncException(this.syncSourceID, GHMessages.SwaggerSyncSourceParser_0);
		}

		// Tags in the stored location are replaced from the tag store. A tagged project-relative
		// path is then passed through `File` so it takes the platform's path form.
		String resolvedLocation = (String) new TagDataStoreTagReplacer(tagDataStore).processTaggedString(this.location);
		if (TaggedFilePathUtils.isTaggedProjectRelativePath(this.location)) {
			resolvedLocation = new File(resolvedLocation).getPath();
		}

		return parse(resolvedLocation, adaptor, monitor);
	}

	/**
	 * For a non-file type the location is first tried as a URL. If that fails, the same text is
	 * used as a file path, which is resolved against the working directory when it is relative.
	 */
	protected final SyncResults parse(String sourceLocation, SyncSourceParserContext context, IProgressMonitor monitor) throws SyncException {
		URI resourceURI;
		if (type == LocationType.FILE) {
			resourceURI = new File(sourceLocation).toURI();
		} else {
			resourceURI = createHttpUriAndDoSslRegistration(sourceLocation);
			if (resourceURI == null) {
				resourceURI = new File(sourceLocation).toURI(); // Try relative location as a filepath
			}
		}

		ProxyExtension.ProxyInstance proxy = null;
		// Captured before anything is installed so the finally block can restore exactly this
		// authenticator.
		Authenticator previousAuthenticator = Authenticator.getDefault();
		try {
			// This is null unless the workspace project holds a synced definition for this source
			// with its proxy switched on.
			ProxyExtension.ProxyDefinition proxyDef = getProxyDefinition(context, resourceURI);
			proxy = ProxyExtensionUtils.startProxy(resourceURI, proxyDef);

			IdentityProvider identityProvider = identityProvider(context);
			ScopedAuthenticator authenticator = new ScopedAuthenticator();
			authenticator.registerIdentityProvider(resourceURI, identityProvider);
			// The authenticator is installed JVM-wide, so credentials apply to every connection
			// made while the adapter reads the source; the finally block always puts the previous
			// one back.
			Authenticator.setDefault(authenticator);

			String syncSourceName = getSyncSourceName(context);
			// The adapter reports its problems into this handler while `createAdapter` runs.
			ErrorHandlerImpl errorHandler = new ErrorHandlerImpl(syncSourceName);

			RestSyncSourceAdapter adapter = adapterFactory.createAdapter(resourceURI, new TagNamer(syncSourceName), errorHandler);

			SyncResults results = new SyncResults();
			// Copied before the error check, so warnings and errors both reach the caller even
			// when the parse stops early.
			errorHandler.copyTo(results);

			if (errorHandler.hasErrors()) {
				return results;
			}

			String title = adapter.getTitle();
			// When the source gives no title, the resource name from the context is used.
			if (title == null) {
				title = context.getResourceName(syncSourceID);
			}

			RestSyncSchemaBuilder schemaBuilder = new RestSyncSchemaBuilder(syncSourceID, context, sourceLocation, title,
					adapter, identityProvider, proxyDef);

			ModelVisitor visitor = new ModelVisitorImpl(context, syncSourceID, results, schemaBuilder, adapter, proxyDef);

			// The walk starts at the root, but the root itself has no parent and is never passed
			// to the visitor.
			walk(adapter.getRoot(), visitor);

			results.addPostSyncConfiguration(visitor.getSecurityConfigurationRequest());

			// Schemas are added only after the walk, because the walk is what fills the schema
			// builder.
			addSchemas(schemaBuilder, syncSourceName, results);

			return results;
		} catch (IOException | ProxyExtension.ProxyCreationFailedException e) {
			// Both failure kinds are wrapped with this source's ID, so the caller sees a single
			// exception type.
			throw new SyncException(syncSourceID, e);
		} finally {
			// Runs on every exit, including the early return, so neither this call's global
			// authenticator nor the proxy outlives it.
			Authenticator.setDefault(previousAuthenticator);
			ProxyExtensionUtils.stopProxy(proxy);
		}
	}

	/**
	 * Walks the tree depth-first, visiting each node before its children. Nodes that are neither
	 * resources nor operations are not visited, but their children still are.
	 */
	private void walk(RestApiModelNode node, ModelVisitor visitor) {
		final RestApiModelNode parent = node.getParent();
		if (parent != null) {
			if (node instanceof RestApiResourceNode) {
				visitor.visitResource((RestApiResourceNode) node);
			} else if (node instanceof RestApiOperationNode) {
				visitor.visitOperation((RestApiOperationNode) node);
			}
		}

		for (RestApiModelNode child : node.getChildNodes()) {
			walk(child, visitor);
		}
	}


	/**
	 * Sources are added in a fixed order: every URL schema first, then the web form, JSON and XML
	 * schemas. Each is added only if the builder reports having it.
	 */
	private void addSchemas(RestSyncSchemaBuilder schemaBuilder, String syncSourceName, SyncResults results) {
		if (schemaBuilder.hasWebUrlSchema()) {
			for (WebUrlSchemaBuilder urlSchemaBuilder : schemaBuilder.getUrlSchemaBuilders())
				addWebUrlSchema(urlSchemaBuilder, results);
		}

		if (schemaBuilder.hasWebFormSchema())
			addSchema(schemaBuilder.getWebFormSchemaBuilder().build(), syncSourceName, results);

		if (schemaBuilder.hasJsonSchema())
			addSchema(schemaBuilder.getJsonSchemaSourceBuilder().build(), syncSourceName, results);

		if (schemaBuilder.hasXmlSchema())
			addSchema(schemaBuilder.getXmlSchemaSourceBuilder().build(), syncSourceName, results);
	}

	/**
	 * A URL schema item is named after its own builder, while the other schemas are named after
	 * the sync source. A null build result adds nothing.
	 */
	private void addWebUrlSchema(WebUrlSchemaBuilder urlSchemaBuilder, SyncResults results) {
		final WebURLSchemaSourceDefinition source = urlSchemaBuilder.build();
		if (source != null) {
			SyncSourceItem syncItem = createSyncItem(urlSchemaBuilder.getName(), source.getID(), source.getType(),
					Long.toString(System.currentTimeMillis()));
			results.addLogicalItem(null, syncItem, source);
			results.addAffectedSchemaSource(source.getID());
		}
	}

	private String getSyncSourceName(SyncSourceParserContext context) {
		return context.getResourceName(this.syncSourceID);
	}

	/**
	 * Lets the adapter report warnings and errors. A null source means the problem belongs to the
	 * sync source as a whole.
	 */
	public interface ErrorHandler {
		void addWarning(String source, String message);
		void addWarning(String source, String message, Throwable e);
		void addError(String source, String message);
		void addError(String source, String message, Throwable e);
	}

	private URI createHttpUriAndDoSslRegistration(String location) {
		URI resourceURI = null;
		try {
			resourceURI = new URL(location).toURI();
			int port = resourceURI.getPort();
			if (port == -1) {
				if (resourceURI.getScheme().equals("https")) {
					port = 443;
				} else if (resourceURI.getScheme().equals("http")) {
					port = 80;
				}
			}
			SSLRegistry.INSTANCE.registerConnection(resourceURI.getHost(), port, this.syncSourceID); //register in SSL if possible
		} catch (Exception e) {
		}
		return resourceURI;
	}

	/**
	 * A project is available only inside a workspace context; any other context gives null.
	 */
	private Project getProject(SyncSourceParserContext adaptor) {
		if (adaptor instanceof WorkspaceParserContext) {
			return ((WorkspaceParserContext) adaptor).getProject();
		}

		return null;
	}

	/**
	 * Returns null outside a workspace, or when the resource for this ID is not a synced service
	 * component definition.
	 */
	private IdentityProvider identityProvider(SyncSourceParserContext adaptor) {
		Project project = getProject(adaptor);
		if (project != null) {
			EditableResource editableResource = project.getApplicationModel().getEditableResource(syncSourceID);
			if (editableResource instanceof SyncedServiceComponentDefinition) {
				SyncedServiceComponentDefinition def = (SyncedServiceComponentDefinition) editableResource;
				return def.getIdentityProvider();
			}
		}

		return null;
	}

	/**
	 * Returns a proxy only when it is defined and enabled; otherwise it returns null, so no proxy
	 * setup is requested.
	 */
	private ProxyExtension.ProxyDefinition getProxyDefinition(SyncSourceParserContext adaptor, URI resourceUri) {
		if (resourceUri == null) {
			return null;
		}

		Project project = getProject(adaptor);
		if (project != null) {
			EditableResource editableResource = project.getApplicationModel().getEditableResource(syncSourceID);
			if (editableResource instanceof SyncedServiceComponentDefinition) {
				SyncedServiceComponentDefinition def = (SyncedServiceComponentDefinition) editableResource;
				if (def.getProxyDefinition() != null && def.getProxyDefinition().isUseProxy()) {
					return def.getProxyDefinition();
				}
			}
		}

		return null;
	}

	/**
	 * Adds the source as a logical item and also records its ID as an affected schema source; a
	 * null source adds nothing.
	 */
	private void addSchema(EditableResource source, String syncSourceName, SyncResults results) {
		if (source != null) {
			SyncSourceItem syncItem = createSyncItem(syncSourceName, source.getID(), source.getType(), Long.toString(System.currentTimeMillis()));
			results.addLogicalItem(null, syncItem, source);
			results.addAffectedSchemaSource(source.getID());
		}
	}

	/**
	 * The item gets an empty string array, the current time as a string, the target type, and the
	 * name as its display name.
	 */
	private SyncSourceItem createSyncItem(String name, String id, String targetType, String compare) {
		SyncSourceItem item = new SyncSourceItem(name, id, syncSourceID, new String[] {}, Long.toString(System.currentTimeMillis()));
		item.setTargetType(targetType);
		item.setDisplayName(name);
		return item;
	}

	/**
	 * Keeps problems in the order they arrive, with level 1 for warnings and 2 for errors.
	 */
	private static final class ErrorHandlerImpl implements ErrorHandler {

		private final String syncSourceName;
		private final List<Problem> problems = new ArrayList<>();

		public ErrorHandlerImpl(String syncSourceName) {
			this.syncSourceName = syncSourceName;
		}

		public void copyTo(SyncResults results) {
			problems.forEach(p -> results.addMessage(p.getSource().toString(), p.getLevel(), p.getReport(), p.getCause()));
		}

		public boolean hasErrors() {
			// level 2 = error
			return problems.stream().anyMatch(p -> p.getLevel() == 2);
		}

		@Override
		public void addWarning(String source, String message) {
			addWarning(source, message, null);
		}

		@Override
		public void addWarning(String source, String message, Throwable e) {
			addProblem(source, message, e, 1);
		}

		@Override
		public void addError(String source, String message) {
			addError(source, message, null);
		}

		@Override
		public void addError(String source, String message, Throwable e) {
			addProblem(source, message, e, 2);
		}

		private void addProblem(String source, String message, Throwable e, int level) {
			// A null source is filed under the sync source name.
			if (source == null) {
				source = syncSourceName;
			}
			problems.add(new SyncProblem(source, level, message, e));
		}

	}

}
