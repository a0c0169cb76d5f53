/*
 * Reads a Swagger definition from a file, URL or UDDI location held in config and fills a
 * SwaggerSync with the synchronised model or error messages. The constructor picks the location
 * text, parse(context) expands tags in it, and parse(location) then sets up the connection and
 * parses. That setup registers the host with the SSL registry, installs a scoped JVM-wide
 * Authenticator and starts an optional proxy. It then checks the version field, deserializes the
 * definition and passes the model to SwaggerRootParser. The default Authenticator, the proxy and
 * the thread context class loader are all changed only for the call and reset in finally blocks.
 */
package com.talnoro.http.swagger.sync;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.talnoro.json.schema.JSONContext;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.ScopedAuthenticator;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.password.Password;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import io.swagger.models.Scheme;
import io.swagger.models.auth.AuthorizationValue;
import io.swagger.parser.SwaggerParserExtension;
import io.swagger.parser.SwaggerResolver;
import io.swagger.parser.util.SwaggerDeserializationResult;

import java.io.File;
import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.IProgressMonitor;

public class SwaggerSyncSourceParser implements SyncSourceParser {
	private static final String SWAGGER_VERSION_FIELD="swagger";
	private static final String LEGACY_VERSION_FIELD="swaggerVersion";
	/**
	 * Versions are matched as exact text, so "2.0" passes while "2" or "3.0.0" are rejected.
	 */
	private static final Set<String> SUPPORTED_VERSIONS = Sets.newHashSet("1.0","1.1","1.2","2.0");

	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;
	
	private static final Logger log = LoggerFactory.getLogger(SwaggerSyncSourceParser.class.getName());
	
	private final String syncSourceID;
	private final Config config;
	private final TagDataStore tagDataStore;
	
	/**
	 * Location and type are set only in the constructor; with a null config they stay null and
	 * parse fails on the blank check.
	 */
	private String m_location = null;
	private LocationType m_type = null;

	public SwaggerSyncSourceParser(final String syncSourceID, final Config config, final TagDataStore tagDataStore) {
		this.syncSourceID = syncSourceID;
		this.config = config;
		this.tagDataStore = tagDataStore;
		if (config != null) {
			// Only FILE reads the "location" child; every other type, UDDI and null included,
			// reads "locationURI", and a missing child leaves an empty string.
			m_type = (LocationType) config.getEnum(LocationType.class, "locationtype");
			Config cfg = null;
			if (m_type == LocationType.FILE) {
				cfg = config.getChild("location");
			} else {
				cfg = config.getChild("locationURI");
			}
			m_location = cfg == null ? "" : cfg.getTextValue();
		}
	}

	/**
	 * Only a WorkspaceParserContext supplies a project, so with other contexts the identity and
	 * proxy lookups below yield null.
	 */
	private Project getProject(final SyncSourceParserContext adaptor){
		if (adaptor instanceof WorkspaceParserContext){
			return ((WorkspaceParserContext)adaptor).getProject();
		} else {
			//other parser contexts don't provide a project
			return null;
		}
	}
	
	/**
	 * The provider comes from the live definition in the project's application model, found by the
	 * sync source ID, not from the config snapshot.
	 */
	private IdentityProvider identityProvider(final SyncSourceParserContext adaptor){
		Project project = getProject(adaptor);
		if (project!=null){
			EditableResource editableResource=project.getApplicationModel().getEditableResource(syncSourceID);
			if (editableResource instanceof SyncedServiceComponentDefinition){
				SyncedServiceComponentDefinition def=(SyncedServiceComponentDefinition)editableResource;
				return def.getIdentityProvider();
			}	
		}
		return null;
	}
	
	/**
	 * A proxy is returned only when there is a resource URI and the definition has useProxy
	 * switched on.
	 */
	private ProxyExtension.ProxyDefinition getProxyDefinition(final SyncSourceParserContext adaptor, final URI resourceUri){
		if (resourceUri==null) return null;
		Project project = getProject(adaptor);
		if (project!=null){
			EditableResource editableResource=project.getApplicationModel().getEditableResource(syncSourceID);
			if (editableResource instanceof SyncedServiceComponentDefinition){
				SyncedServiceComponentDefinition def=(SyncedServiceComponentDefinition)editableResource;
				ProxyExtension.ProxyDefinition proxyDefinition=def.getProxyDefinition();
				if (proxyDefinition!=null && proxyDefinition.isUseProxy()){
					return proxyDefinition;
				}
			}	
		}
		return null;
	}

	@Override
	public final SyncResults parse(final SyncSourceParserContext adaptor, final IProgressMonitor monitor, final List<SyncResults> dependencies) throws SyncException {
		if (StringUtils.isBlankOrNull(m_location)) {
			throw new SyncException(this.syncSourceID, GHMessages.SwaggerSyncSourceParser_0);
		}

		// Tags in the stored location are expanded from the tag data store before use.
		String resolvedLocation = (String) new TagDataStoreTagReplacer(this.tagDataStore).processTaggedString(m_location);

		// The test uses the unexpanded location; a tagged project-relative path is normalised
		// through File so separators follow the platform.
		if (TaggedFilePathUtils.isTaggedProjectRelativePath(m_location)) {
			resolvedLocation = new File(resolvedLocation).getPath();
		}

		return parse(resolvedLocation, adaptor, monitor).getResults();
	}

	protected final SwaggerSync parse(final String location, final SyncSourceParserContext adaptor, final IProgressMonitor monitor) throws SyncException {
		URI resourceURI = null;
		try {
			// A plain file path has no URL scheme and throws here, so resourceURI stays null and
			// SSL registration is skipped.
			resourceURI=new URL(location).toURI();
			int port = resourceURI.getPort();
			//default the port from the scheme and register the connection with the SSL registry
			if (port==-1){
				if (resourceURI.getScheme().equals("https")){
					port=HTTPS_PORT;
				} else if (resourceURI.getScheme().equals("http")){
					port=HTTP_PORT;
				}	
			}
			SSLRegistry.INSTANCE.registerConnection(resourceURI.getHost(), port, syncSourceID);
		} catch (Exception e){}
		
		Authenticator previousAuthenticator = Authenticator.getDefault();
		try {
			IdentityProvider identityProvider=identityProvider(adaptor);
			//register identity provider
			ScopedAuthenticator authenticator=new ScopedAuthenticator();
			authenticator.registerIdentityProvider(resourceURI, identityProvider);
			Authenticator.setDefault(authenticator);

			ProxyExtension.ProxyInstance proxy=null;

			try {
				ProxyExtension.ProxyDefinition proxyDef=getProxyDefinition(adaptor,resourceURI);
				// The proxy runs only around the fetch and parse, and the inner finally stops it
				// on both success and failure.
				proxy=ProxyExtensionUtils.startProxy(resourceURI, proxyDef);
				SwaggerSync sync=null;
				// UDDI syncs are built from the config with its registry details; other types use
				// the identity provider and proxy definition.
				if (m_type == LocationType.UDDI){
					sync = new SwaggerSync(this.syncSourceID, adaptor,location, this.config);
				} else {
					sync = new SwaggerSync(this.syncSourceID, adaptor,location,identityProvider,proxyDef);
				}
				// The prefix test ignores case; file paths and anything not starting with "https:"
				// get HTTP.
				if (location.toLowerCase().startsWith("https:")){
					sync.setApiAccessScheme(Scheme.HTTPS);
				} else {
					sync.setApiAccessScheme(Scheme.HTTP);
				}
				
				// The version is read from the JSON that SwaggerSync already loaded; on errors the
				// sync is returned carrying messages instead of throwing.
				final List<String> verisonErrors = checkVersion(sync.getJsonContext());
				if (!verisonErrors.isEmpty()) {	
					addErrors(sync,adaptor, verisonErrors);
					return sync;
				}
				
				// The definition is read a second time here by the Swagger parser to get the
				// object model.
				SwaggerDeserializationResult result = parseSwaggerFile(location);	       
				
				// A null model means deserialization failed, so the parser's messages become the
				// sync's errors.
				if(result.getSwagger() == null){	          
					addErrors(sync,adaptor, result.getMessages());
					return sync;
				}

				// Set the provider that will be used for determining JSON pointers to elements within the source.
				sync.setSwaggerSourceJSONPointerProvider(new SwaggerSourceJSONPointerProvider(result.getSwagger()));
				
				SwaggerRootParser parser = new SwaggerRootParser(result.getSwagger(),sync,monitor);
				parser.parse();

				return sync;
			} catch (Exception e){
				throw new SyncException(this.syncSourceID, e);
			} finally {
				ProxyExtensionUtils.stopProxy(proxy);
			}

		} finally {
			Authenticator.setDefault(previousAuthenticator);	
		}
		
	}
	
	/**
	 * Prefers the "swagger" field and falls back to the older "swaggerVersion". Jackson's
	 * textValue gives null for non-text nodes, so a numeric 2.0 counts as blank and produces the
	 * blank-version error.
	 */
	private List<String> checkVersion(final JSONContext jsonContext) {
		JsonNode versionField=jsonContext.getCurrentNode().path(SWAGGER_VERSION_FIELD);
		if (versionField.isMissingNode()){
			versionField=jsonContext.getCurrentNode().path(LEGACY_VERSION_FIELD);
		} 		
		if (versionField.isMissingNode()){
			return Lists.newArrayList(GHMessages.SwaggerSyncSourceParser_11);
		} 	
		String version=versionField.textValue();
		if (org.apache.commons.lang.StringUtils.isBlank(version)){
			return Lists.newArrayList(GHMessages.SwaggerSyncSourceParser_12);
		} 
		if (!SUPPORTED_VERSIONS.contains(version)){
			return Lists.newArrayList(MessageFormat.format(GHMessages.SwaggerSyncSourceParser_13, version));
		} 
		return Collections.emptyList();
	}
	
	/**
	 * A null or empty list still yields one generic message, so callers always record at least one
	 * error; otherwise each error is wrapped in the per-error message.
	 */
	private void addErrors(final SwaggerSync sync,final SyncSourceParserContext adaptor, final List<String> errors){
		if (errors ==null || errors.isEmpty()) {
			sync.getResults().addMessage(adaptor.getResourceName(syncSourceID), 2,GHMessages.SwaggerSyncSourceParser_1);			
		} else {
			for (String error:errors){
				sync.getResults().addMessage(adaptor.getResourceName(syncSourceID), 2,MessageFormat.format(GHMessages.SwaggerSyncSourceParser_14,error));			
			}
		}
	}
	
	/**
	 * While parsing, the thread context class loader is the parser library's own, so lookups
	 * through it resolve against that library; the caller's loader is restored in finally.
	 */
	private SwaggerDeserializationResult parseSwaggerFile(final String location){
		if(location == null){
			return null;			
		}

		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			io.swagger.parser.SwaggerParser parser = new io.swagger.parser.SwaggerParser();
			Thread.currentThread().setContextClassLoader(parser.getClass().getClassLoader());
			List<AuthorizationValue> auths = new ArrayList<AuthorizationValue>();
			// Only UDDI configs whose external link key starts with "APIM|" send the extra
			// registry headers.
			if (m_type == LocationType.UDDI && this.config.getString("registryExternalLinkKey") != null
					&& this.config.getString("registryExternalLinkKey").startsWith("APIM|")) {
				auths.addAll(getUddiAuthValues());				
			}

			// Each pair of consecutive backslashes in the location is replaced by one forward
			// slash.
			String filepath = location.replace("\\\\", "/");  
			List<SwaggerParserExtension> parserExtensions = parser.getExtensions();
			SwaggerDeserializationResult output = new SwaggerDeserializationResult();
			try {
		       
		        UTFSwagger20Parser customParser = new UTFSwagger20Parser();
		        // The custom parser is tried first; its result is kept only if the model declares
		        // "2.0", and then references are resolved with the same auth values and path.
		        output = customParser.readWithInfo(filepath, auths);
	            
		        if(output != null && output.getSwagger() != null 
		                && "2.0".equals(output.getSwagger().getSwagger())){
		            SwaggerResolver resolver = new SwaggerResolver(output.getSwagger(), auths, filepath);
		            output.setSwagger(resolver.resolve()); 
		            return output;
		        }

		        // Extensions are tried in order, and the first "2.0" result is returned without
		        // resolving. If none match, output holds the last extension's result.
		        for (SwaggerParserExtension extension : parserExtensions) {
		            output = extension.readWithInfo(filepath, auths);	          
		            if(output != null && output.getSwagger() != null 
		                     && "2.0".equals(output.getSwagger().getSwagger())){
		                return output;
		            }     
		        }
		          
		        // If every reader returned null, a result carrying a single message is made so
		        // callers never see null from here.
		        if(output == null){		                
		        	output = new SwaggerDeserializationResult().message("The swagger definition could not be read");
		        }
		            	            
			} catch (Exception e) {
			    // The exception text replaces the messages of whatever result was last assigned.
			    output.setMessages(Arrays.asList(e.getMessage()));
			}
			return output;
			
		} finally {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}
	
	/**
	 * Builds three header auth values: two name:value headers from registryHeader1 and
	 * registryHeader2, and a Basic Authorization header. Each header is expected to contain a name
	 * and value separated by a colon. Commons split drops empty tokens and only the first two
	 * parts are used, so "X-Key:abc" gives name X-Key and value abc.
	 */
	private List<AuthorizationValue> getUddiAuthValues() {
		
		String username = this.config.getString("registryUsername");
		String password = this.config.getString("registryPassword");
		if (password != null) {
			try {
				// If decryption fails, the error is logged and the stored value is used unchanged.
				password = Password.decrypt(password);
			} catch (Exception e) {
				log.log(com.ibm.greenhat.logging.Level.ERROR, e.getMessage());
			}
		}
		
		String header1 = this.config.getString("registryHeader1");
		String[] keys1 = org.apache.commons.lang.StringUtils.split(header1,':');
		
		String header2 = this.config.getString("registryHeader2");
		String[] keys2 = org.apache.commons.lang.StringUtils.split(header2,':');
		
		AuthorizationValue mySpecialHeader = new AuthorizationValue(keys1[0], keys1[1], "header");
		AuthorizationValue apiKey = new AuthorizationValue(keys2[0], keys2[1], "header");
		
		// Example: username "user" and password "pass" encode to "dXNlcjpwYXNz", sent as "Basic
		// dXNlcjpwYXNz"; getBytes uses the platform default charset.
		byte[] encoded = Base64.encodeBase64((username+":"+password).getBytes());
		
		AuthorizationValue userpass = new AuthorizationValue("Authorization","Basic "+new String(encoded), "header");
		
		return Arrays.asList(
        		mySpecialHeader,
        		apiKey,
        		userpass
        );
	}
}
