/*
 * Turns a parsed Swagger model into sync state and schema resources for one sync source. parse()
 * first fills the shared SwaggerSync with host, title, global settings and schema IDs. It then
 * registers security schemes and hands the schemes and each path to SchemesParser and PathParser,
 * which gather URLs, form data and schema roots into that same SwaggerSync. Last, it builds up to
 * three schema sources from what was gathered. The order matters: the schema builders read the
 * collections the path parsing fills.
 */
package com.talnoro.http.swagger.sync;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.http.webforms.urlencoded.WebFormUrlEncodedSchemaSourceDefinition;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.rest.sync.model.FormData;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.json.schema.JSONSchemaRoot;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.utils.StringUtils;

import io.swagger.models.Info;
import io.swagger.models.Path;
import io.swagger.models.Scheme;
import io.swagger.models.Swagger;
import io.swagger.models.auth.ApiKeyAuthDefinition;
import io.swagger.models.auth.SecuritySchemeDefinition;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The entry parser for a swagger config.
 */
public class SwaggerRootParser extends SwaggerParser {

	private final Swagger swagger;
	/**
	 * Used only for progress reporting; the worked units in parse() add up to 16+16+16+20+16+16 =
	 * 100.
	 */
	private final IProgressMonitor monitor;

	public SwaggerRootParser( Swagger swagger, SwaggerSync swaggerSync,
			IProgressMonitor monitor) {
		// The superclass is given the sync before the null check, so a null swagger still reaches
		// the super constructor before the exception is thrown.
		super( swaggerSync );
		this.monitor = monitor;
		if ( swagger == null ) {
			throw new IllegalArgumentException( "@swagger must be non null." );
		}
		this.swagger = swagger;
	}

	@Override
	public void parse() throws SyncException {
		// Must run first, because the parsers and the schema builders below read the host, the
		// global settings and the schema IDs it stores.
		initialiseSwaggerSync();

		monitor.setTaskName( GHMessages.SwaggerRootParser_0 );
		parseSecurityDefinitions();
		monitor.worked(16); //SecurityDefinitions done so worked is 16% of total work

        monitor.setTaskName(GHMessages.SwaggerRootParser_ParsingSchemesMessage);
        parseSchemes();
        monitor.worked(16);
        monitor.setTaskName( GHMessages.SwaggerRootParser_ParsingPathsMessage );
		parsePaths();
		monitor.worked(20);
		monitor.setTaskName(GHMessages.SwaggerRootParser_ParsingSchemasMessage );
		// Runs after parsePaths so that the URL, form and JSON schemas see every URL, form entry
		// and schema root the paths produced.
		addSchema(createUrlSchema());
		monitor.worked(16);
		// createWebFormSchema returns null when no form data was collected, and addSchema then
		// adds nothing.
		addSchema(createWebFormSchema());
		monitor.worked(16);
		addSchema(createJsonSchema());
		monitor.worked(16);

		// getSecurityConfigurationRequest returns null when no scheme request was added, and that
		// null is passed on as is.
		getSwaggerSync().getResults().addPostSyncConfiguration(getSwaggerSync().getSecurityConfigurationRequest());
	}

	/**
	 * A null definition is reported at level 1 and skipped. An unknown type is still registered,
	 * as an UrecognisedScheme, so later lookups by name find it, and a message is also added.
	 * Schemes are keyed by name, so a scheme added later under the same name replaces the earlier
	 * one.
	 */
	private void parseSecurityDefinitions() {
		Map<String, SecuritySchemeDefinition> securityDefinitions = swagger
				.getSecurityDefinitions();
		if ( securityDefinitions == null || securityDefinitions.isEmpty() ) {
			return;
		}

		for ( Map.Entry<String, SecuritySchemeDefinition> entry : securityDefinitions
				.entrySet() ) {
			String name = entry.getKey();
			SecuritySchemeDefinition definition = entry.getValue();
			if ( definition == null ) {
				getSwaggerSync().getResults()
						.addMessage(
								"/securityDefinitions/" + name, //$NON-NLS-1$
								1, GHMessages.SwaggerRootParser_2 );
				continue;
			}

			switch (definition.getType()) {
			case "basic": //$NON-NLS-1$
				getSwaggerSync().addSecurityScheme(new SecurityScheme.BasicAuthenticationScheme(name));
				break;
			case "apiKey": //$NON-NLS-1$
				// The cast relies on every definition of type "apiKey" being an
				// ApiKeyAuthDefinition.
				getSwaggerSync().addSecurityScheme(new SecurityScheme.APIKeyScheme(name, (ApiKeyAuthDefinition) definition));
				break;
			default:
				getSwaggerSync().addSecurityScheme( new SecurityScheme.UrecognisedScheme( name ));
				addUnsupportedSecurityTypeMessage(name, definition.getType());
			}

		}
	}
	private void addUnsupportedSecurityTypeMessage ( String name, String type ) {
		getSwaggerSync().getResults().addMessage("/securityDefinitions/" + name,  //$NON-NLS-1$
				1, MessageFormat.format(GHMessages.SwaggerRootParser_7, type) );
	}

	/**
	 * The title is set before the three IDs because each ID is generated from
	 * swaggerSync.getTitle().
	 */
	private void initialiseSwaggerSync() {
		SwaggerSync swaggerSync = getSwaggerSync();
		swaggerSync.setHost( getHost() );
		swaggerSync.setGlobalConsumes( swagger.getConsumes() );
		swaggerSync.setGlobalProduces( swagger.getProduces() );
		swaggerSync.setGlobalSchemes( swagger.getSchemes() );
		swaggerSync.setGlobalSecurity( swagger.getSecurity() );
		swaggerSync.setTitle( getTitle() );
		swaggerSync.setWebUrlSchemaId( generateId(swaggerSync.getTitle(), "parameterized_url_schema" ) ); //$NON-NLS-1$
		swaggerSync.setWebFormSchemaId( generateId(swaggerSync.getTitle(), "form_urlencoded" ) ); //$NON-NLS-1$
		swaggerSync.setJSONSchemaId( generateId(swaggerSync.getTitle(), "jsonschema_schema" ) ); //$NON-NLS-1$
	}

	/**
	 * @return hostname from swagger file or, if not specified, the authority of the parse location,
	 * falling back to an empty String.
	 */
	private String getHost() {
		String host = swagger.getHost();
		// Fallback example: with a blank host and a location such as "specs/api.json",
		// getParseLocationURL turns the path into a file URL whose authority is null, so the
		// result is "".
		if ( StringUtils.isBlankOrNull( host ) ) {
			try {
				host = getSwaggerSync().getParseLocationURL().getAuthority();
			}
			catch ( IOException e ) {
				//do not worry as our default always to non null
			}
			if ( host == null ){
				host = ""; //$NON-NLS-1$
			}
		}
		return host;
	}

	/**
	 * If there is a title in the swagger info it will be that.
	 * Otherwise it will be the resource name
	 */
	private String getTitle() {
		Info info = swagger.getInfo();
		// A blank title counts as missing, so the resource name of the sync source is used
		// instead.
		if( info != null && !StringUtils.isBlankOrNull( info.getTitle() )) {
			return info.getTitle();
		}
		return getSwaggerSync().getContext().getResourceName(getSwaggerSync().getSyncSourceId());
	}

	/**
	 * A URL Schema configuration parsed from the Swagger.
	 */
	private WebURLSchemaSourceDefinition createUrlSchema() {
		WebURLSchemaSourceDefinition urlSchema = (WebURLSchemaSourceDefinition) createResource( "parameterized_url_schema" ); //$NON-NLS-1$
		urlSchema.setID( getSwaggerSync().getWebUrlSchemaId() );
		// The description is built as location, blank line, external-docs description, newline,
		// then external-docs URL. With all three present as L, D and U, it becomes "L\n\nD\nU". A
		// null location contributes nothing.
		String desc = getSwaggerSync().getParseLocation() != null ? getSwaggerSync().getParseLocation() + "\n\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (swagger.getExternalDocs() != null) {
			if (swagger.getExternalDocs().getDescription() != null) {
				desc += swagger.getExternalDocs().getDescription() + "\n"; //$NON-NLS-1$
			}
			if (swagger.getExternalDocs().getUrl() != null) {
				desc += swagger.getExternalDocs().getUrl();
			}
		}

		urlSchema.getDocumentation().setDescription( desc );

		URLSchemaModel schemaModel = new URLSchemaModel();
		// The schema is named by recomputing the title and holds a copy of every URL collected
		// during path parsing.
		schemaModel.setSchemaName( getTitle() );
		schemaModel.setURLs( getSwaggerSync().getUrls() );
		WebURLSchemaSourceDefinition.saveModel( urlSchema, schemaModel );
		return urlSchema;
	}

	private EditableResource createWebFormSchema() {
		Map<String, FormData> formDataMap = getSwaggerSync().getFormData();
		// getFormData returns a copy. Entries whose form data had no parameters were removed when
		// they were added, so an empty map means no form-encoded operations.
		if ( !formDataMap.isEmpty() ) {
			WebFormUrlEncodedSchemaSourceDefinition webFormSchema = (WebFormUrlEncodedSchemaSourceDefinition) createResource( "form_urlencoded" );
			webFormSchema.setID( getSwaggerSync().getWebFormSchemaId() );
			webFormSchema.setFormData( formDataMap, getSwaggerSync().getParseLocation() );
			return webFormSchema;
		}

		return null;
	}

	/**
	 * Builds a schema source item representing the schemas found during the parse operation
	 * 
	 * @throws SyncException 
	 */
	private SchemaSourceDefinition createJsonSchema() throws SyncException {
		SimpleSchemaSourceDefinition schemaSource = (SimpleSchemaSourceDefinition) createResource("jsonschema_schema");//$NON-NLS-1$
		SwaggerSync swaggerSync = getSwaggerSync();
		schemaSource.setID(swaggerSync.getJSONSchemaId());
		if(swaggerSync.getIdentityProvider() != null) {
			schemaSource.setIdentityProvider(swaggerSync.getIdentityProvider());
		}
		if(swaggerSync.getProxyDefinition() != null) {
			schemaSource.setProxyDefinition(swaggerSync.getProxyDefinition());
		}
		// The config starts from the project path of the parse location, and each collected schema
		// root is saved into it as a child.
		Config cfg = SchemaSourcePanel.createSchemaSourceConfig(TaggedFilePathUtils.asProjectPath(swaggerSync.getParseLocation()));
		for(JSONSchemaRoot value : swaggerSync.getSchemaRoots()) {
			cfg.addChild(JSONSchemaRoot.save(value));
		}

		Config config = swaggerSync.getConfig();

		// A registry source applies only when the sync config has location type UDDI and an
		// external link key starting with "APIM|". Only then are the source type and the registry
		// settings, credentials included, carried into the new config.
		if (usingUddi(config)) {
			// Need to copy over into our new config
			cfg.set("sourceType", LocationType.UDDI);

			copyUddiProperties(config, cfg);
		}

		// Applies the assembled config to the schema source, so it must come after every set and
		// addChild above.
		schemaSource.restoreSchemaSourceState(cfg);
		return schemaSource;
	}

	/**
	 * Copies the seven registry keys one to one, under the same names.
	 */
	private void copyUddiProperties( Config source, Config target ) {
		target.set("registryResource", source.getString("registryResource"));
		target.set("registryServiceKey", source.getString("registryServiceKey"));
		target.set("registryExternalLinkKey", source.getString("registryExternalLinkKey"));
		target.set("registryUsername", source.getString("registryUsername"));
		target.set("registryPassword", source.getString("registryPassword"));
		target.set("registryHeader1", source.getString("registryHeader1"));
		target.set("registryHeader2", source.getString("registryHeader2"));
	}

	private boolean usingUddi( Config sourceConfig ) {
		// Also requires the external link key to start with "APIM|"; a missing key means the
		// source is not treated as a registry source.
		if( sourceConfig != null &&
				sourceConfig.getEnum( LocationType.class, "locationtype" ) == LocationType.UDDI &&
				sourceConfig.getString( "registryExternalLinkKey" ) != null &&
				sourceConfig.getString( "registryExternalLinkKey" ).startsWith("APIM|") ) {
			return true;
		}

		return false;
	}

	private void addSchema(EditableResource schemaSource) {
		if ( schemaSource != null ) {
			// Each schema item uses the title as its name, the resource ID, no extra path segments
			// and the current time in milliseconds as a string.
			SyncSourceItem si = createSyncItem( getTitle(), schemaSource.getID(), new String[0],
					Long.toString( System.currentTimeMillis() ) );
			si.setTargetType( schemaSource.getType() );
			addLogicalItem( null, schemaSource, si );
			// The ID is recorded in the results as an affected schema source.
			getSwaggerSync().getResults().addAffectedSchemaSource( schemaSource.getID() );
		}
	}
	
	
	/**
	 * Without a top-level schemes list nothing is parsed here. Otherwise the schemes are parsed
	 * against the global security at root path "/".
	 */
	private void parseSchemes() {
        List<Scheme> schemes = swagger.getSchemes();
        if (schemes != null) {
            SwaggerSync swaggerSync = getSwaggerSync();
            List<Map<String, List<String>>> globalSecurity = swaggerSync.getGlobalSecurity();
            SchemesParser schemeParser = new SchemesParser(schemes, globalSecurity, swaggerSync, "/");
            schemeParser.parse();
        }
    }

	/**
	 * Iterates through all paths parsing them into SyncItems
	 */
	private void parsePaths() {
		Map<String, Path> paths = swagger.getPaths();
		if ( paths == null ) {
			return;
		}

		for (Map.Entry<String, Path> pathEntry : paths.entrySet()) {
			String uri = pathEntry.getKey();
			io.swagger.models.Path pathObject = pathEntry.getValue();
			// The base path is prefixed by plain concatenation, with no separator handling. Base
			// path "/v1" and key "/pets" give "/v1/pets", while "/v1/" and "/pets" give
			// "/v1//pets".
			String basePath = swagger.getBasePath();
			if (!StringUtils.isBlankOrNull(basePath)) {
				uri = basePath + uri;
			}

			// Each PathParser writes its results into the shared SwaggerSync instead of returning
			// them.
			PathParser pp = new PathParser(uri, pathObject, getSwaggerSync());
			pp.parse();
		}
	}
}
