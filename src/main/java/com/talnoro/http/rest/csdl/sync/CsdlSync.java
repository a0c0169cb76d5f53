/*
 * Holds the state of one CSDL synchronisation run and provides static helpers that read a
 * $metadata document into an Olingo Edm. openMetadata opens the document, appending $metadata to
 * http(s) service URLs; readXmlMetadata deserialises the XML, readEdm builds the Edm, and
 * CsdlToJson turns the Edm into a JSON schema context. An instance is filled through its setters.
 * Its JSON context is built lazily from the Edm on the first getJsonContext call and dropped when
 * setEntityDM replaces the Edm. Results, URLs and schema roots accumulate across calls.
 */
package com.talnoro.http.rest.csdl.sync;

import com.fasterxml.jackson.core.JsonPointer;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.json.schema.JSONContext;
import com.talnoro.json.schema.JSONSchemaRoot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.api.edm.xml.XMLMetadata;
import org.apache.olingo.client.core.ODataClientFactory;
import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.EdmComplexType;
import org.apache.olingo.commons.api.edm.EdmEntityContainer;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmSchema;
import org.apache.olingo.commons.api.format.ContentType;

/**
 * Holds the state of a synchronisation with a CSDL ($metadata) document.
 */
public class CsdlSync {
	/**
	 * The JSON schema made from the Edm by CsdlToJson keeps every type under this root.
	 */
	public static final JsonPointer csdlRootPointer = JsonPointer.compile("/" + CsdlToJson.CSDL_ROOT);

	/**
	 * Appended by openMetadata to http(s) locations that do not already end with it.
	 */
	private static final String METADATA = "$metadata";

	/**
	 * Returned directly, not copied, so messages added through getResults, as the parser's
	 * addError does, land in this object.
	 */
	private final SyncResults results = new SyncResults();
	private final SyncSourceParserContext context;
	private final String syncSourceId;
	private final String location;
	private final IdentityProvider identityProvider;
	/**
	 * Both lists grow through their add methods. Their getters return copies, so changing a
	 * returned list leaves these lists untouched.
	 */
	private final List<JSONSchemaRoot> jsonSchemaRoots = new ArrayList<>();
	private final List<ParameterizedURL> urls = new ArrayList<>();

	/**
	 * Cache of the schema made from entityDM. It is null until the first getJsonContext call after
	 * an Edm is set, and setEntityDM resets it.
	 */
	private JSONContext jsonContext;
	private String host;
	private String service;
	private String title;
	private String apiAccessScheme;
	private String transportId;
	private String webUrlSchemaId;
	private String JSONSchemaId;
	private Edm entityDM;
	private EdmEntityContainer entityContainer;
	/**
	 * These start as empty collections rather than null, so getters called before the setters
	 * return empty. A setter given null replaces that.
	 */
	private List<EdmEntitySet> entitySets = Collections.emptyList();
	private List<EdmEntityType> entityTypes = Collections.emptyList();
	private List<EdmComplexType> complexTypes = Collections.emptyList();
	private Collection<EdmSchema> globalSchemes = Collections.emptyList();

	public CsdlSync(String syncSourceId, SyncSourceParserContext context, String location, IdentityProvider identityProvider) {
		this.syncSourceId = syncSourceId;
		this.context = context;
		this.location = location;
		this.identityProvider = identityProvider;
	}

	/**
	 * Reads the CSDL document at the location and returns the JSON schema CsdlToJson makes of it.
	 */
	public static JSONContext getJsonContext(URI location) throws IOException {
		// The stream is closed once the Edm and schema are built; an IOException from opening it
		// reaches the caller.
		try (InputStream in = openMetadata(location.toURL())) {
			return CsdlToJson.getJsonContext(readEdm(readXmlMetadata(in)));
		}
	}

	/**
	 * A service URL is read at its $metadata document; files and URLs already naming $metadata as they are.
	 */
	static InputStream openMetadata(URL url) throws IOException {
		String text = url.toExternalForm();
		if (url.getProtocol().startsWith("http") && !text.endsWith(METADATA)) {
			text = (text.endsWith("/") ? text : text + "/") + METADATA;
		}
		return new URL(text).openStream();
	}

	static XMLMetadata readXmlMetadata(InputStream in) {
		return client().getDeserializer(ContentType.APPLICATION_XML).toMetadata(in);
	}

	static Edm readEdm(XMLMetadata metadata) {
		return client().getReader().readMetadata(metadata, Collections.<InputStream>emptyList());
	}

	private static ODataClient client() {
		return ODataClientFactory.getClient();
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

	/**
	 * @return The location which is being parsed
	 */
	public String getParseLocation() {
		return location;
	}

	/**
	 * @return The URL that is being parsed; a location that is no URL is taken as a file path
	 */
	public URL getParseLocationURL() throws IOException {
		try {
			// Example: /tmp/m.xml has no protocol, so new URL throws and File.toURI turns the path
			// into file:/tmp/m.xml.
			return new URL(location);
		} catch (MalformedURLException ex) {
			return new File(location).toURI().toURL();
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return "http" or "https", the scheme the metadata was read with
	 */
	public String getApiAccessScheme() {
		return apiAccessScheme;
	}

	public void setApiAccessScheme(String apiAccessScheme) {
		this.apiAccessScheme = apiAccessScheme;
	}

	public String getTransportId() {
		return transportId;
	}

	public void setTransportId(String transportId) {
		this.transportId = transportId;
	}

	public String getWebUrlSchemaId() {
		return webUrlSchemaId;
	}

	public void setWebUrlSchemaId(String webUrlSchemaId) {
		this.webUrlSchemaId = webUrlSchemaId;
	}

	public String getJSONSchemaId() {
		return JSONSchemaId;
	}

	public void setJSONSchemaId(String id) {
		this.JSONSchemaId = id;
	}

	public void addUrl(ParameterizedURL url) {
		urls.add(url);
	}

	public List<ParameterizedURL> getUrls() {
		return new ArrayList<>(urls);
	}

	public void addSchemaProcessingRoot(JSONSchemaRoot root) {
		jsonSchemaRoots.add(root);
	}

	public List<JSONSchemaRoot> getSchemaRoots() {
		return new ArrayList<>(jsonSchemaRoots);
	}

	public IdentityProvider getIdentityProvider() {
		return identityProvider;
	}

	/**
	 * The JSON schema CsdlToJson makes of the Edm, made once the Edm is set.
	 */
	public JSONContext getJsonContext() {
		// Built at most once per Edm. If no Edm has been set, null is returned and nothing is
		// cached.
		if (jsonContext == null && entityDM != null) {
			jsonContext = CsdlToJson.getJsonContext(entityDM);
		}
		return jsonContext;
	}

	public void setEntityDM(Edm entityDM) {
		this.entityDM = entityDM;
		// Dropping the cache forces the next getJsonContext to rebuild from the new Edm; setting
		// null makes it return null.
		this.jsonContext = null;
	}

	public EdmEntityContainer getEntityContainer() {
		return entityContainer;
	}

	public void setEntityContainer(EdmEntityContainer entityContainer) {
		this.entityContainer = entityContainer;
	}

	public List<EdmEntitySet> getEntitySets() {
		return entitySets;
	}

	public void setEntitySets(List<EdmEntitySet> entitySets) {
		this.entitySets = entitySets;
	}

	public void setEntityTypes(List<EdmEntityType> entityTypes) {
		this.entityTypes = entityTypes;
	}

	public void setComplexTypes(List<EdmComplexType> complexTypes) {
		this.complexTypes = complexTypes;
	}

	public Collection<EdmSchema> getGlobalSchemes() {
		return globalSchemes;
	}

	public void setGlobalSchemes(List<EdmSchema> globalSchemes) {
		this.globalSchemes = globalSchemes;
	}
}
