/*
 * Reads an OData CSDL ($metadata) document from a file or URL location held in config and fills a
 * CsdlSync with the synchronised model or error messages. The constructor picks the location text,
 * parse(context) expands tags in it, and parse(location) then registers the host with the SSL
 * registry, installs a scoped Authenticator and starts an optional proxy for the read. It checks
 * the EDMX version, builds the Olingo Edm and passes it to CsdlRootParser.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionUtils;
import com.talnoro.config.Config;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.ScopedAuthenticator;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.olingo.client.api.edm.xml.XMLMetadata;
import org.apache.olingo.commons.api.edm.Edm;
import org.eclipse.core.runtime.IProgressMonitor;

import com.google.common.collect.Sets;

/**
 * The location is fixed at construction. Each parse call reads it afresh and produces a new
 * CsdlSync.
 */
public class CsdlSyncSourceParser implements SyncSourceParser {
	/**
	 * EDMX versions that are accepted; any other version is reported as an error result rather
	 * than thrown.
	 */
	private static final Set<String> SUPPORTED_VERSIONS = Sets.newHashSet("4.0", "4.01");

	/**
	 * Used when a URL names no port, so the SSL registry gets a concrete port for http and https.
	 */
	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;

	private final String syncSourceID;
	private final TagDataStore tagDataStore;

	/**
	 * Stays null when no config is given; parse then throws, as it does for a blank location.
	 */
	private String m_location = null;

	public CsdlSyncSourceParser(final String syncSourceID, final Config config, final TagDataStore tagDataStore) {
		this.syncSourceID = syncSourceID;
		this.tagDataStore = tagDataStore;
		if (config != null) {
			// Only FILE reads the "location" child; every other type reads "locationURI".
			LocationType type = (LocationType) config.getEnum(LocationType.class, "locationtype");
			// A missing child gives an empty location, which parse then rejects.
			Config cfg = config.getChild(type == LocationType.FILE ? "location" : "locationURI");
			m_location = cfg == null ? "" : cfg.getTextValue();
		}
	}

	/**
	 * Looks up the resource with this sync source ID in the workspace project. Any other context,
	 * a missing project or a resource of another type gives null, and parse then uses no identity
	 * provider and no proxy.
	 */
	private SyncedServiceComponentDefinition definition(final SyncSourceParserContext adaptor) {
		if (adaptor instanceof WorkspaceParserContext) {
			Project project = ((WorkspaceParserContext) adaptor).getProject();
			EditableResource editableResource = project == null ? null : project.getApplicationModel().getEditableResource(syncSourceID);
			if (editableResource instanceof SyncedServiceComponentDefinition) {
				return (SyncedServiceComponentDefinition) editableResource;
			}
		}
		return null;
	}

	@Override
	public final SyncResults parse(final SyncSourceParserContext adaptor, final IProgressMonitor monitor, final List<SyncResults> dependencies) throws SyncException {
		if (StringUtils.isBlankOrNull(m_location)) {
			throw new SyncException(this.syncSourceID, GHMessages.CsdlSyncSourceParser_0);
		}

		// Tags in the stored location are expanded from the tag data store. A tagged
		// project-relative path is then passed through java.io.File, which normalises its
		// separators for the platform.
		String resolvedLocation = (String) new TagDataStoreTagReplacer(this.tagDataStore).processTaggedString(m_location);
		if (TaggedFilePathUtils.isTaggedProjectRelativePath(m_location)) {
			resolvedLocation = new File(resolvedLocation).getPath();
		}

		return parse(resolvedLocation, adaptor, monitor).getResults();
	}

	protected final CsdlSync parse(final String location, final SyncSourceParserContext adaptor, final IProgressMonitor monitor) throws SyncException {
		// Stays null when the location is not a URL; the authenticator is then registered with a
		// null URI and no proxy definition is used.
		URI resourceURI = null;
		try {
			// A plain file path has no URL scheme and throws here, so SSL registration is skipped.
			resourceURI = new URL(location).toURI();
			int port = resourceURI.getPort();
			if (port == -1) {
				if (resourceURI.getScheme().equals("https")) {
					port = HTTPS_PORT;
				} else if (resourceURI.getScheme().equals("http")) {
					port = HTTP_PORT;
				}
			}
			// Any failure in this block, including a location that is not a URL, only skips SSL
			// registration; parsing continues.
			SSLRegistry.INSTANCE.registerConnection(resourceURI.getHost(), port, syncSourceID);
		} catch (Exception e) {}

		SyncedServiceComponentDefinition def = definition(adaptor);
		// Authenticator.setDefault is JVM-wide, so the previous default is saved here and restored
		// in the outer finally on every exit, including exceptions.
		Authenticator previousAuthenticator = Authenticator.getDefault();
		try {
			IdentityProvider identityProvider = def == null ? null : def.getIdentityProvider();
			ScopedAuthenticator authenticator = new ScopedAuthenticator();
			authenticator.registerIdentityProvider(resourceURI, identityProvider);
			Authenticator.setDefault(authenticator);

			ProxyExtension.ProxyInstance proxy = null;
			try {
				// A proxy definition is passed on only when it exists and is switched on;
				// otherwise startProxy gets null.
				ProxyExtension.ProxyDefinition proxyDef = def == null || resourceURI == null ? null : def.getProxyDefinition();
				proxy = ProxyExtensionUtils.startProxy(resourceURI, proxyDef != null && proxyDef.isUseProxy() ? proxyDef : null);

				CsdlSync sync = new CsdlSync(this.syncSourceID, adaptor, location, identityProvider);
				// The check ignores case, and any location not starting with https:, file paths
				// included, is recorded as http.
				sync.setApiAccessScheme(location.toLowerCase().startsWith("https:") ? "https" : "http");

				XMLMetadata metadata;
				String version;
				// getParseLocationURL turns a file path into a file URL, and openMetadata adds
				// $metadata to http(s) service URLs. Only runtime failures are caught just below,
				// so an IOException goes to the outer catch and becomes a SyncException.
				try (InputStream in = CsdlSync.openMetadata(sync.getParseLocationURL())) {
					metadata = CsdlSync.readXmlMetadata(in);
					version = metadata.getEdmVersion();
				} catch (RuntimeException e) {
					// The document read is no EDMX document, so it carries no version.
					addError(sync, adaptor, GHMessages.CsdlSyncSourceParser_11);
					return sync;
				}
				if (StringUtils.isBlankOrNull(version)) {
					addError(sync, adaptor, GHMessages.CsdlSyncSourceParser_12);
					return sync;
				}
				// Error results are returned, not thrown, so the caller gets a CsdlSync whose
				// results hold one message. Example: a document declaring version 3.0 fails here,
				// and that version appears in the message.
				if (!SUPPORTED_VERSIONS.contains(version)) {
					addError(sync, adaptor, MessageFormat.format(GHMessages.CsdlSyncSourceParser_13, version));
					return sync;
				}

				Edm edm = CsdlSync.readEdm(metadata);
				// An Edm with no entity container has nothing to synchronise, so it is reported as
				// an error.
				if (edm.getEntityContainer() == null) {
					addError(sync, adaptor, GHMessages.CsdlSyncSourceParser_NoContentExceptionMessage);
					return sync;
				}

				new CsdlRootParser(edm, sync, monitor).parse();
				return sync;
			} catch (Exception e) {
				// Any other exception, whether from starting the proxy, reading the stream or
				// CsdlRootParser, is wrapped with the sync source ID.
				throw new SyncException(this.syncSourceID, e);
			} finally {
				// Runs after each return above as well; proxy is still null if startProxy threw.
				ProxyExtensionUtils.stopProxy(proxy);
			}
		} finally {
			Authenticator.setDefault(previousAuthenticator);
		}
	}

	private void addError(final CsdlSync sync, final SyncSourceParserContext adaptor, final String error) {
		// The message is filed under the resource name that the context gives for this sync
		// source, wrapped in the CsdlSyncSourceParser_14 text.
		sync.getResults().addMessage(adaptor.getResourceName(syncSourceID), 2, MessageFormat.format(GHMessages.CsdlSyncSourceParser_14, error));
	}
}
