package com.talnoro.http.swagger.sync;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.rest.sync.security.AuthorizationConfigurationRequest;
import com.talnoro.http.rest.sync.security.SecuritySchemeConfigurationRequest;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaRoot;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.BasicAuthenticator;
import com.talnoro.schema.ScopedAuthenticator;
import com.talnoro.schema.UDDIStreamResolver;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.swagger.models.Scheme;
import io.swagger.models.SecurityRequirement;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of a synchronisation with a swagger file.
 */
public class SwaggerSync {
	/**
	 * Each entry maps scheme names to scopes for one global requirement; names must be resolved
	 * through the registered security schemes.
	 */
	private final List<Map<String, List<String>>> globalSecurity = Lists.newArrayList();
	/**
	 * A linked set drops duplicate schemes while keeping the order they were first added.
	 */
	private final Collection<Scheme> globalSchemes = Sets.newLinkedHashSet();
	private final Map<String, SecurityScheme> securitySchemes = new HashMap<>();
	private final SyncResults results = new SyncResults();
	private final SyncSourceParserContext context;
	private final String syncSourceId;
	private final String location;
	private final JSONContext jsonContext;
	private final List<JSONSchemaRoot> jsonSchemaRoots = new ArrayList<>();
	private final List<ParameterizedURL> urls = new ArrayList<>();
	private final Map<String, FormData> formDataMap = new LinkedHashMap<String, FormData>();

	private String host;
	private Scheme apiAccessScheme;
	private String webUrlSchemaId;
	private String webFormSchemaId;
	private String JSONSchemaId;
	private Collection<String> globalConsumes;
	private Collection<String> globalProduces;
	private SwaggerSourceJSONPointerProvider swaggerSourceJSONPointerProvider;
	private String title;
	private Config config = null;
	private IdentityProvider identityProvider;
	private final AuthorizationConfigurationRequest securityRequest = new AuthorizationConfigurationRequest();
	private ProxyExtension.ProxyDefinition proxyDefinition;

	public SwaggerSync(String syncSourceId, SyncSourceParserContext context,
			String location, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition)
			throws URISyntaxException, IOException {
		this.syncSourceId = syncSourceId;
		this.context = context;
		this.location = location;
		this.identityProvider = identityProvider;
		this.proxyDefinition = proxyDefinition;
		// The JSON context is rooted at the location URL, so a location that is neither a URL nor
		// a file path fails construction.
		this.jsonContext = JSONContext.newContext(getParseLocationURL().toURI());
	}

	public SwaggerSync(String syncSourceId, SyncSourceParserContext context, String location, Config config) throws IOException, URISyntaxException {
		this.config = config;
		this.syncSourceId = syncSourceId;
		this.context = context;
		this.location = location;

		if (config != null) {
			String uddiExternalKey = config.getString("registryExternalLinkKey");
			// "APIM|" keys resolve schemas through the UDDI registry; the same prefix test is used
			// when building the JSON schema source.
			if (uddiExternalKey != null && uddiExternalKey.startsWith("APIM|")) {
				jsonContext = JSONContext.newContext(getParseLocationURL().toURI(), new UDDIStreamResolver(new JSONSchemaSchemaSource(config, null, null)));
			} else {
				jsonContext = JSONContext.newContext(getParseLocationURL().toURI());
				String username =config.getString( "registryUsername" ); //$NON-NLS-1$
				String password =config.getString( "registryPassword" ); //$NON-NLS-1$
				BasicAuthenticator registry = new BasicAuthenticator(
						username, password);
				// The registry credentials answer only the location's own host and port; the parser
				// puts its previous default authenticator back when the sync ends.
				ScopedAuthenticator authenticator = new ScopedAuthenticator();
				authenticator.registerIdentityProvider(getParseLocationURL().toURI(), () -> registry.requestPasswordAuthenticationInstance(
						null, null, 0, null, null, null, null, Authenticator.RequestorType.SERVER));
				Authenticator.setDefault(authenticator);
			}

		} else {
			this.jsonContext = JSONContext.newContext(getParseLocationURL().toURI());
		}
	}

	public Config getConfig() {
		return config;
	}

	public String getHost() {
		return host;
	}

	public void setHost( String host ) {
		this.host = host;
	}

	public String getSyncSourceId() {
		return syncSourceId;
	}

	public SyncSourceParserContext getContext() {
		return context;
	}

	public SyncResults getResults() {
		return results;
	}

	public SecurityScheme getSecurityScheme( String securityName ) {
		return securitySchemes.get( securityName );
	}

	public void addSecurityScheme( SecurityScheme securityScheme ) {
		// A later scheme with the same name replaces the earlier one.
		securitySchemes.put(securityScheme.getName(),  securityScheme );
	}

	/**
	 * Gets the name and scopes of all schemes applied at a global level in the swagger file
	 */
	public List<Map<String, List<String>>> getGlobalSecurity() {
		return globalSecurity;
	}

	/**
	 * Sets the name and scopes of all schemes applied at a global level in the swagger file
	 *
	 * @param securityRequirements The {@link SecurityRequirement} list representing the global security requirements list.
	 * The {@link SecurityRequirement#getRequirements()} will be in format of it's global requirement. so the name
	 * and scopes of all schemes applied at a global level in the swagger file. note global requirements
	 * only define names NOT the type that MUST be resolved via the security configurations.
	 */
	public void setGlobalSecurity( List<SecurityRequirement> securityRequirements ) {
		// Calls add to the existing list, so calling this twice keeps both sets of requirements.
		if ( securityRequirements != null ) {
			for (SecurityRequirement securityRequirement : securityRequirements) {
				globalSecurity.add(securityRequirement.getRequirements());
			}
		}
	}

	/**
	 * @param list global schemes set.
	 */
	public void setGlobalSchemes( List<Scheme> list ) {
		if ( list != null ) {
			this.globalSchemes.addAll( list );
		}
	}

	/**
	 * @return the globalSchemes
	 */
	public Collection<Scheme> getGlobalSchemes() {
		return globalSchemes;
	}

	public void setApiAccessScheme( Scheme scheme ) {
		this.apiAccessScheme = scheme;
	}

	/**
	 * @return A Scheme defining the possible ways to access an API in the swagger file 
	 */
	public Scheme getApiAccessScheme() {
		return apiAccessScheme;
	}

	/**
	 * Adds a parameterized URL definition to the set of URLs
	 *
	 * @param url The URL definition to add
	 */
	public void addUrl( ParameterizedURL url ) {
		urls.add( url );
	}

	public void addFormData(String rootUri, FormData formData){
		// An empty form for a root URI removes any earlier entry, so only URIs with parameters
		// produce form data.
		if(formData.getParameters().isEmpty()){
			formDataMap.remove(rootUri);
		} else {
			formDataMap.put(rootUri, formData);
		}
	}

	/**
	 * @return A List containing definitions for parameterizable URLs
	 */
	public List<ParameterizedURL> getUrls(){
		// Getters return copies; changes to the returned lists or map do not reach this sync.
		return new ArrayList<>(urls);
	}

	/**
	 * @return map of root URI to form data
	 */
	public Map<String, FormData> getFormData(){
		return new LinkedHashMap<String, FormData>(formDataMap);
	}

	public void setWebUrlSchemaId( String schemaId ) {
		this.webUrlSchemaId = schemaId;
	}

	/**
	 * @return The ID for the schema source that holds the parameterized URLs
	 */
	public String getWebUrlSchemaId() {
		return webUrlSchemaId;
	}

	public void setWebFormSchemaId( String schemaId ) {
		this.webFormSchemaId = schemaId;
	}

	/**
	 * @return The ID for the schema source that holds the form data objects
	 */
	public String getWebFormSchemaId() {
		return webFormSchemaId;
	}

	/**
	 * @param id The ID for the schema source that holds the json schema objects
	 */
	public void setJSONSchemaId(String id){
		this.JSONSchemaId = id;
	}

	public String getJSONSchemaId(){
		return JSONSchemaId;
	}

	/**
	 * @param consumes a collection of strings representing mime types for content.
	 */
	public void setGlobalConsumes( Collection<String> consumes ) {
		this.globalConsumes = consumes;
	}

	/**
	 * @return a collection of strings representing mime types for content.
	 */
	public Collection<String> getGlobalConsumes() {
		return this.globalConsumes;
	}

	/**
	 * @param produces a collection of strings representing mime types for content.
	 */
	public void setGlobalProduces( Collection<String> produces ) {
		this.globalProduces = produces;
	}

	/**
	 * @return a collection of strings representing mime types for content.
	 */
	public Collection<String> getGlobalProduces() {
		return globalProduces;
	}

	/**
	 * @return The location which is being parsed
	 */
	public String getParseLocation() {
		return location;
	}

	/**
	 * @return The URL that is being parsed
	 * @throws IOException If the location cannot be parsed as a URL
	 */
	public URL getParseLocationURL() throws IOException {
		URL url;
		try {
			// A location that is not a valid URL is treated as a file path and converted to a file
			// URL.
			url = new URL( location );
		}
		catch ( MalformedURLException ex ) {
			File f = new File( location );
			url = f.toURI().toURL();
		}
		return url;
	}

	/**
	 * @param swaggerSourceJSONPointerProvider The scheme source that keeps track of the dereferenzied root URI for a path,operation or its parameters or responses.
	 */
	public void setSwaggerSourceJSONPointerProvider( SwaggerSourceJSONPointerProvider swaggerSourceJSONPointerProvider ) {
		this.swaggerSourceJSONPointerProvider = swaggerSourceJSONPointerProvider;
	}

	/**
	 * @return The scheme source that keeps track of the dereferenzied root URI for a path,operation or its parameters or responses.
	 */
	public SwaggerSourceJSONPointerProvider getSwaggerSourceJSONPointerProvider() {
		return swaggerSourceJSONPointerProvider;
	}

	/**
	 * @param root a schema root we need for the schema source.
	 */
	public void addSchemaProcessingRoot(JSONSchemaRoot root) {
		this.jsonSchemaRoots.add(root);
	}

	/**
	 * @return a list of schema roots we have to add to the schema source model.
	 */
	public List<JSONSchemaRoot> getSchemaRoots(){
		return new ArrayList<JSONSchemaRoot>(jsonSchemaRoots);
	}

	public JSONContext getJsonContext() {
		return jsonContext;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	/**
	 * @return The title of the swagger file in Info tag
	 */
	public String getTitle() {
		return title;
	}

	public IdentityProvider getIdentityProvider() {
		return identityProvider;
	}

	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return proxyDefinition;
	}

	public void addSecurityConfigurationRequest(SecuritySchemeConfigurationRequest request) {
		securityRequest.addRequest(request);
	}

	public ConfigurationRequest getSecurityConfigurationRequest() {
		// Null when no request was added, so callers must accept null.
		if (securityRequest.getRequestCount() > 0) {
			return securityRequest;
		}
		return null;
	}
}
