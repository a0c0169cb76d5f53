/*
 * Fills a CsdlSync with the base description of an Olingo Edm model, lists the REST paths that
 * model exposes, and registers a URL schema and a JSON schema built from the result. parse() runs
 * its steps in a fixed order. It first sets host, service, title and schema ids, then copies
 * schemas, complex types, entity types and entity sets into the sync, and then resolves the
 * transport scheme. After that it walks entity sets, singletons, function imports, action imports
 * and a batch call, giving each resource path to a CsdlPathParser that shares the same CsdlSync.
 * Later steps read what earlier ones stored, so the order cannot be changed freely.
 */
package com.talnoro.http.rest.csdl.sync;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.gui.SimpleSchemaSourceDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.json.schema.JSONSchemaRoot;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.utils.StringUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmAction;
import org.apache.olingo.commons.api.edm.EdmActionImport;
import org.apache.olingo.commons.api.edm.EdmComplexType;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmFunction;
import org.apache.olingo.commons.api.edm.EdmFunctionImport;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.edm.EdmSingleton;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Csdl Root Parser populates the CsdlSync with the base information of the
 * Csdl model and creates the URL and JSON schema resources.
 */
final class CsdlRootParser extends CsdlParser {
	/**
	 * The model that every parse step reads; the constructor guarantees it is non-null.
	 */
	private final Edm entityDM;
	private static final Logger log = LoggerFactory.getLogger(CsdlRootParser.class.getName());
	/**
	 * Receives a task name and 16 work units for each of the eight steps in parse(), 128 units in
	 * all.
	 */
	private final IProgressMonitor monitor;

	/**
	 * The monitor is stored without a null check, and it is stored before the entityDM check runs.
	 */
	public CsdlRootParser(Edm entityDM, CsdlSync parseResource, IProgressMonitor monitor) {
		super(parseResource);
		this.monitor = monitor;

		if (entityDM == null) {
			throw new IllegalArgumentException("@entityDM must be non null.");
		}

		this.entityDM = entityDM;
	}

	@Override
	public void parse() throws SyncException {
		// This must run first: the schema ids come from the title set here, and parsePaths reads
		// the entity container stored here.
		initialiseCsdlSync();

		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingEdmSchemas);
		parseEdmSchemas();
		monitor.worked(16);
		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingEmdComplexTypes);
		parseEdmComplexTypes();
		monitor.worked(16);
		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingEntityTypes);
		parseEdmEntityTypes();
		monitor.worked(16);
		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingEntitySets);
		parseEdmEntitySets();
		monitor.worked(16);
		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingSchemesMessage);
		parseScheme();
		monitor.worked(16);
		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingPaths);
		parsePaths();
		monitor.worked(16);
		monitor.setTaskName(GHMessages.CsdlRootParser_ParsingSchemasMessage);
		// The URL schema reads getCsdlSync().getUrls(), so it is built only after parsePaths has
		// run.
		addSchema(createUrlSchema());
		monitor.worked(16);
		addSchema(createJsonSchema());
		monitor.worked(16);
	}

	/**
	 * Extract the paths.
	 */
	private void parsePaths() {
		String rootPath = null;

		try {
			rootPath = getCsdlSync().getParseLocationURL().toExternalForm();

			rootPath = CsdlSyncUtils.withoutMetadata(rootPath);
			rootPath = CsdlSyncUtils.addSlashIfRequired(rootPath);

		} catch (IOException e) {
			// If the parse location cannot be read, no paths are produced at all, but parse()
			// still goes on to build both schemas.
			log.log(Level.ERROR, e.getMessage());
			return;
		}

		for (EdmEntitySet set : getCsdlSync().getEntitySets()) {

			// Parse the entity set paths
			List<CsdlPath> subPaths = CsdlSyncUtils.getEntitySetPaths(set);
			String resourcePath = rootPath + set.getName();

			// The empty key makes these the unkeyed collection paths of the set.
			new CsdlPathParser(set, resourcePath, "", subPaths, getCsdlSync()).parse();

			// Parse the keyed access paths
			String key = CsdlSyncUtils.extractKey(set);
			// The same resource path is parsed again with the set's extracted key to produce the
			// keyed access paths.
			subPaths = CsdlSyncUtils.getEntitySetAccessPaths(set, key);
			new CsdlPathParser(set, resourcePath, key, subPaths, getCsdlSync()).parse();

			// Parse Navigation
			List<EdmNavigationPropertyBinding> bindings = set.getNavigationPropertyBindings();
			parseNavigation(bindings, rootPath, set, key);

			// Parse Functions that apply to this EntitySet
			List<EdmFunction> functions = EdmUtils.getFunctionsThatApplyTo(set.getEntityType(), getCsdlSync().getGlobalSchemes());
			parseFunction(functions, rootPath, set, key);

			// Parse Actions that apply to this EntitySet
			List<EdmAction> actions = EdmUtils.getActionsThatApplyTo(set.getEntityType(), getCsdlSync().getGlobalSchemes());
			parseAction(actions, rootPath, set, key);
		}

		// Parse singletons
		for (EdmSingleton singleton : getCsdlSync().getEntityContainer().getSingletons()) {
			List<CsdlPath> subPaths = CsdlSyncUtils.getSingletonAccessPaths(singleton);
			String resourcePath = rootPath + singleton.getName();

			new CsdlPathParser(singleton, resourcePath, "", subPaths, getCsdlSync()).parse();

			// Parse Navigation
			List<EdmNavigationPropertyBinding> bindings = singleton.getNavigationPropertyBindings();
			parseNavigation(bindings, rootPath, singleton, "");

			// Parse Functions that apply to this Singleton
			List<EdmFunction> functions = EdmUtils.getFunctionsThatApplyTo(singleton.getEntityType(), getCsdlSync().getGlobalSchemes());
			parseFunction(functions, rootPath, singleton, "");

			// Parse Actions that apply to this Singleton
			List<EdmAction> actions = EdmUtils.getActionsThatApplyTo(singleton.getEntityType(), getCsdlSync().getGlobalSchemes());

			parseAction(actions, rootPath, singleton, "");
		}

		// Parse functions
		for (EdmFunctionImport importFunction : getCsdlSync().getEntityContainer().getFunctionImports()) {
			for (EdmFunction function : importFunction.getUnboundFunctions()) {
				String resourcePath = rootPath + function.getName();
				String key = CsdlSyncUtils.extractFunctionKey(function);
				List<CsdlPath> subPaths = CsdlSyncUtils.getImportFunctionAccessPaths(function);

				new CsdlPathParser(function, resourcePath, key, subPaths, getCsdlSync()).parse();
			}
		}

		// Parse actions
		for (EdmActionImport importAction : getCsdlSync().getEntityContainer().getActionImports()) {
			// An action import has one unbound action, so there is one parser per import.
			EdmAction action = importAction.getUnboundAction();
			String resourcePath = rootPath + action.getName();
			List<CsdlPath> subPaths = CsdlSyncUtils.getImportActionAccessPaths(action);

			new CsdlPathParser(action, resourcePath, "", subPaths, getCsdlSync()).parse();
		}

		List<CsdlPath> path = CsdlPath.getBatchPath();
		// The batch endpoint has no model element behind it, so the parser's source is null.
		new CsdlPathParser(null, rootPath + CsdlSyncUtils.batchCall, "", path, getCsdlSync()).parse();

	}

	private void parseFunction(List<EdmFunction> functions, String rootPath, EdmEntitySet set, String key) {
		for (EdmFunction function : functions) {
			String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + set.getName() + "{}" + "/" + function.getFullQualifiedName();
			List<CsdlPath> subPaths = CsdlSyncUtils.getBoundFunctionPaths(function, set);
			new CsdlPathParser(function, resourcePath, key, subPaths, getCsdlSync(), set.getName()).parse();
		}
	}

	private void parseFunction(List<EdmFunction> functions, String rootPath, EdmSingleton set, String key) {
		for (EdmFunction function : functions) {
			// A singleton is addressed without a key placeholder, as in the singleton navigation
			// paths.
			String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + set.getName() + "/" + function.getFullQualifiedName();
			List<CsdlPath> subPaths = CsdlSyncUtils.getBoundFunctionPaths(function, set);
			new CsdlPathParser(function, resourcePath, key, subPaths, getCsdlSync(), set.getName()).parse();
		}
	}

	/**
	 * Bound actions follow the same path shape and key handling as the bound functions of an
	 * entity set.
	 */
	private void parseAction(List<EdmAction> actions, String rootPath, EdmEntitySet set, String key) {
		for (EdmAction action : actions) {
			String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + set.getName() + "{}" + "/" + action.getFullQualifiedName();
			List<CsdlPath> subPaths = CsdlSyncUtils.getBoundActionPaths(action, set);
			new CsdlPathParser(action, resourcePath, key, subPaths, getCsdlSync(), set.getName()).parse();
		}
	}

	/**
	 * This mirrors the singleton function overload: there is no "{}" placeholder after the
	 * singleton name.
	 */
	private void parseAction(List<EdmAction> actions, String rootPath, EdmSingleton set, String key) {
		for (EdmAction action : actions) {
			String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + set.getName() + "/" + action.getFullQualifiedName();
			List<CsdlPath> subPaths = CsdlSyncUtils.getBoundActionPaths(action, set);
			new CsdlPathParser(action, resourcePath, key, subPaths, getCsdlSync(), set.getName()).parse();
		}
	}

	/**
	 * Bindings are handled first and each binding path is recorded. Navigation properties of the
	 * entity type whose name exactly equals a recorded path are then skipped, so such a property
	 * is not parsed a second time.
	 */
	private void parseNavigation(List<EdmNavigationPropertyBinding> bindings, String rootPath, EdmEntitySet set, String key) {
		List<String> navigationFound = new ArrayList<>();
		//navigation created from bindings
		for (EdmNavigationPropertyBinding binding : bindings) {
			String path = binding.getPath();
			navigationFound.add(path);
			String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + set.getName() + "{}";
			resourcePath = CsdlSyncUtils.addSlashIfRequired(resourcePath) + path;
			// A composed binding path still goes into navigationFound, but no parser is created
			// for it.
			if (!EdmUtils.isComposed(path)) {
				List<CsdlPath> subPaths = CsdlSyncUtils.getNavigationPaths(binding, set, getCsdlSync()
						.getGlobalSchemes());
				new CsdlPathParser(binding, resourcePath, key, subPaths, getCsdlSync(), set.getName()).parse();
			}
		}
		
		//navigation created from property
		EdmEntityType type = set.getEntityType();
		for (String navigationPropertyName : type.getNavigationPropertyNames()) {	
			if(!navigationFound.contains(navigationPropertyName)){
				String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + set.getName() + "{}";
				resourcePath = CsdlSyncUtils.addSlashIfRequired(resourcePath) + navigationPropertyName;
				List<CsdlPath> subPaths = CsdlSyncUtils.getNavigationPaths(type.getNavigationProperty(navigationPropertyName), set, getCsdlSync()
						.getGlobalSchemes());
				// Here the source passed to the parser is the entity type itself, because no
				// binding exists for this property.
				new CsdlPathParser(type, resourcePath, key, subPaths, getCsdlSync(), set.getName()).parse();
				}
		 }
	}

	/**
	 * The singleton variant also gives the parser the bare singleton URL (singletonPath) alongside
	 * the navigation URL.
	 */
	private void parseNavigation(List<EdmNavigationPropertyBinding> bindings, String rootPath, EdmSingleton singleton, String key) {
		List<String> navigationFound = new ArrayList<>();
		//navigation created from bindings
		for (EdmNavigationPropertyBinding binding : bindings) {
			String path = binding.getPath();
			navigationFound.add(path);
			String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + singleton.getName();
			String singletonPath = resourcePath;
			// Binding paths are joined with a literal "/", while the property branch below uses
			// addSlashIfRequired.
			resourcePath = resourcePath + "/" + path;
			if (!EdmUtils.isComposed(path)) {
				List<CsdlPath> subPaths = CsdlSyncUtils.getNavigationPaths(binding, singleton, getCsdlSync()
						.getGlobalSchemes());
				new CsdlPathParser(binding, singletonPath, resourcePath, key, subPaths, getCsdlSync(),
						singleton.getName()).parse();
			}
		}
		
		//navigation created from property
		EdmEntityType type = singleton.getEntityType();
		for (String navigationPropertyName : type.getNavigationPropertyNames()) {	
			if(!navigationFound.contains(navigationPropertyName)){
				String resourcePath = CsdlSyncUtils.addSlashIfRequired(rootPath) + singleton.getName();
				String singletonPath = resourcePath;
				resourcePath = CsdlSyncUtils.addSlashIfRequired(resourcePath) + navigationPropertyName;
				List<CsdlPath> subPaths = CsdlSyncUtils.getNavigationPaths(type.getNavigationProperty(navigationPropertyName), singleton, getCsdlSync()
						.getGlobalSchemes());
				new CsdlPathParser(type, singletonPath, resourcePath, key, subPaths, getCsdlSync(),
						singleton.getName()).parse();
				}
		 }
	}

	/**
	 * The scheme defaults to "http". When a sync is present, its API access scheme is lower-cased
	 * and passed on together with the service name.
	 */
	private void parseScheme() {
		String scheme = "http";
		if (getCsdlSync() != null) {
			scheme = getCsdlSync().getApiAccessScheme().toLowerCase();
			log.log(Level.DEBUG, "CsdlRootParsing CsdlSync scheme is " + scheme);
		} else {
			log.log(Level.DEBUG, "CsdlRootParsing CsdlSync is null");
		}

		new CsdlTransportSchemeParser(scheme, getCsdlSync(), getCsdlSync().getService()).parse();
	}

	/**
	 * Entity types from all schemas are flattened into one list, in schema order.
	 */
	private void parseEdmEntityTypes() {
		CsdlSync sync = getCsdlSync();

		List<EdmEntityType> result = new ArrayList<>();
		List<EdmSchema> schemas = entityDM.getSchemas();
		for (EdmSchema schema : schemas) {
			List<EdmEntityType> eTypes = schema.getEntityTypes();
			result.addAll(eTypes);
		}

		sync.setEntityTypes(result);
	}

	private void parseEdmEntitySets() {
		CsdlSync sync = getCsdlSync();
		// Entity sets are taken only from the model's entity container.
		List<EdmEntitySet> sets = entityDM.getEntityContainer().getEntitySets();
		sync.setEntitySets(sets);
	}

	private void parseEdmComplexTypes() {
		CsdlSync sync = getCsdlSync();
		List<EdmComplexType> result = new ArrayList<>();
		List<EdmSchema> schemas = entityDM.getSchemas();
		for (EdmSchema schema : schemas) {
			List<EdmComplexType> cTypes = schema.getComplexTypes();
			result.addAll(cTypes);
		}

		sync.setComplexTypes(result);
	}

	private void parseEdmSchemas() {
		CsdlSync sync = getCsdlSync();
		// These schemas are what parsePaths searches for functions and actions bound to each
		// entity type.
		sync.setGlobalSchemes(entityDM.getSchemas());
	}

	private void initialiseCsdlSync() {
		CsdlSync sync = getCsdlSync();

		sync.setHost(getHost());
		sync.setService(getService());
		sync.setTitle(getTitle());
		sync.setEntityDM(entityDM);
		sync.setEntityContainer(entityDM.getEntityContainer());
		// Both ids are derived from the title; the suffixes are the same type strings that
		// createUrlSchema and createJsonSchema pass to createResource.
		sync.setWebUrlSchemaId(generateId(sync.getTitle(), "parameterized_url_schema"));
		sync.setJSONSchemaId(generateId(sync.getTitle(), "jsonschema_schema"));
	}

	private String getService() {
		URL service = null;
		try {
			service = getCsdlSync().getParseLocationURL();
			URI uri = new URI(service.toExternalForm());
			String[] segments = uri.getPath().split("/");
			return segments[segments.length - 1];
		} catch (Exception e) {			
		}

		return "";
	}

	/**
	 * host starts as null, so the branch always runs. The authority includes any port, for example
	 * "h:8080", and a read failure or a null authority yields "".
	 */
	private String getHost() {		
		String host = null;
		
		if (StringUtils.isBlankOrNull(host)) {
			try {
				host = getCsdlSync().getParseLocationURL().getAuthority();
			} catch (IOException e) {
				
			}

			if (host == null) {
				host = "";
			}
		}

		return host;
	}

	/**
	 * Looked up from the context each time it is called; createUrlSchema and addSchema call it
	 * again.
	 */
	private String getTitle() {
		return getCsdlSync().getContext().getResourceName(getCsdlSync().getSyncSourceId());
	}

	private WebURLSchemaSourceDefinition createUrlSchema() {
		// The cast depends on createResource returning this type for the
		// "parameterized_url_schema" type string.
		WebURLSchemaSourceDefinition source = (WebURLSchemaSourceDefinition) createResource("parameterized_url_schema");
		source.setID(getCsdlSync().getWebUrlSchemaId());
		URLSchemaModel model = new URLSchemaModel();
		model.setSchemaName(getTitle());
		model.setURLs(getCsdlSync().getUrls());

		WebURLSchemaSourceDefinition.saveModel(source, model);
		return source;
	}

	private SchemaSourceDefinition createJsonSchema() throws SyncException {
		SimpleSchemaSourceDefinition schemaSource = (SimpleSchemaSourceDefinition) createResource("jsonschema_schema");
		schemaSource.setID(getCsdlSync().getJSONSchemaId());
		// The identity provider is copied only when the sync has one.
		if(getCsdlSync().getIdentityProvider() != null){
			schemaSource.setIdentityProvider(getCsdlSync().getIdentityProvider());
		}
		// The config points at the parse location as a project path, and each collected JSON
		// schema root is saved into it as a child.
		Config config = SchemaSourcePanel.createSchemaSourceConfig(TaggedFilePathUtils.asProjectPath(getCsdlSync().getParseLocation()));
		for(JSONSchemaRoot root : getCsdlSync().getSchemaRoots()){
			config.addChild(JSONSchemaRoot.save(root));
		}
		
		schemaSource.restoreSchemaSourceState(config);
		return schemaSource;
	}

	/**
	 * A null source is ignored. Otherwise a sync item is created with the title, the source id, an
	 * empty string array and the current time in milliseconds as a string, then added as a logical
	 * item, and the id is recorded among the affected schema sources.
	 */
	private void addSchema(EditableResource source) {

		if (source != null) {
			SyncSourceItem syncItem = createSyncItem(getTitle(), source.getID(), new String[0], Long
					.toString(System.currentTimeMillis()));

			syncItem.setTargetType(source.getType());

			addLogicalItem(null, source, syncItem);
			getCsdlSync().getResults().addAffectedSchemaSource(source.getID());
		}
	}

	/**
	 * Extract the paths and remove the query params
	 */
	public static String extractBasePath(String resourcePath) {
		URL urlView = null;
		try {
			urlView = new URL(resourcePath);
			String path = urlView.getPath();
			return path;
		} catch (MalformedURLException e) {
			log.log(Level.ERROR, e.getMessage());
		}
		return "";
	}

	/**
	 * Returns the portion of the resource path before the first '{' parameter.
	 */
	private static String getStaticUrlPortion(String resourcePath) {
		int param = resourcePath.indexOf('{');
		if (param == -1) { // no parameter found, so don't alter the resource.
			return resourcePath;
		}
		return resourcePath.substring(0, param);
	}

	/**
	 * Returns the URL path of the resource path, ignoring anything from the
	 * first parameter onward.
	 */
	public static String getResourcePath(String resourcePath) {
		// Cutting at the first '{' happens before URL parsing. If the remaining part is not an
		// absolute URL, the MalformedURLException is logged and "" is returned.
		String partial = getStaticUrlPortion(resourcePath);
		try {
			URL url = new URL(partial);
			String result = url.getPath();
			return result;
		} catch (MalformedURLException e) {
			log.log(Level.ERROR, e.getMessage());
		}
		return "";
	}
}
