/*
 * Tests the Swagger sync through the "restful" sync source and component resource plugins. JSON
 * and YAML definitions from the test resources are synced into a Project, and the resulting
 * operations, payloads, transport, bindings, URL templates, schemas and authorization request are
 * checked. Other tests cover an unsupported definition, location recognition for the restful and
 * CSDL resource plugins, and the JVM-wide java.net.Authenticator. A sync must put back the default
 * it found, and registry credentials must be answered only for the location's host. Tests that
 * touch the Authenticator reset the default to null in finally, so the setting does not leak into
 * later tests.
 */
package com.talnoro.http.swagger.sync;

import static com.talnoro.a3.http.RestSyncTestProject.items;
import static com.talnoro.a3.http.RestSyncTestProject.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.HttpTransportEditableResourceTemplate;
import com.talnoro.a3.http.RestSyncTestProject;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceParserContext;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.rest.sync.security.AuthorizationConfigurationRequest;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.schema.LocationType;
import com.talnoro.utils.http.HTTPCredentials;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class SwaggerSyncTest {

	private final Project project = new Project();

	private final HttpPlugin plugin = HostStartUp.plugin();

	/**
	 * Works like the RAML helper but with the restful plugin instances and files under
	 * src/test/resources/swagger; the relative path again depends on the working directory.
	 */
	private SyncResults sync(String file) throws Exception {
		return RestSyncTestProject.sync((SyncExtension) plugin.getInstance("restful.sync.source"),
				((EditableResourcePlugin) plugin.getInstance("restful.component.resource")).getLocationRecognition(), project,
				Paths.get("src/test/resources/swagger", file).toAbsolutePath().toString());
	}

	private static Set<String> names(List<SyncSourceItem> items) {
		return items.stream().map(SyncSourceItem::getDisplayName).collect(Collectors.toSet());
	}

	@Test
	void syncsASwaggerFileIntoProjectItems() throws Exception {
		SyncResults results = sync("petstore-swagger.json");

		// The supplier is evaluated only on failure, so get(0) is never called on an empty message
		// list.
		assertTrue(results.getMessages().isEmpty(), () -> results.getMessages().get(0).getReport());
		assertEquals(Set.of("listPets", "addPet", "getPet"), names(items(results, "operation_resource")));

		EditableMEPProperties add = resource(results, "operation_resource", "addPet", MessagingOperationDefinition.class).getProperties();
		// The first payload's root is the operation name, and its nested "body" must use the JSON
		// node formatter.
		assertEquals("addPet", add.getPayload(0).getRoot());
		assertEquals("JSON.nodeformatter", add.getPayload(0).getNested().get("body").getNodeFormatter());
		// Unlike the RAML test, the stub URL is read straight from the "URL" string of the
		// endpoint's header config.
		assertEquals("/api/pets", add.getStubEndpointGetter(0).getHeaderConfig().getString("URL"));

		List<SyncSourceItem> transports = items(results, "http_transport");
		assertEquals(1, transports.size());
		HttpTransportConfiguration transport = ((HttpTransportEditableResourceTemplate) results.getResource(transports.get(0).getItemID())).getHTTPTransportConfiguration();
		assertEquals("127.0.0.1", transport.getCommonSettings().getHost());
		assertEquals("8089", transport.getCommonSettings().getPort());
		assertEquals(HTTPCredentials.BASIC, transport.getClientSettings().getCredentialsType());
		// Bindings map the infrastructure component's item ID to the transport's item ID, so the
		// component must be bound to the one synced transport.
		assertEquals(transports.get(0).getItemID(), results.getBindings().get(items(results, "infrastructure_component_resource").get(0).getItemID()));

		WebURLSchemaSourceDefinition urls = (WebURLSchemaSourceDefinition) results.getResource(items(results, "parameterized_url_schema").get(0).getItemID());
		// Collectors.toMap throws on duplicate keys, so this also requires each URL template name
		// to be unique.
		Map<String, String> templates = WebURLSchemaSourceDefinition.loadModel(urls).getURLs().stream()
				.collect(Collectors.toMap(ParameterizedURL::getName, ParameterizedURL::toString));
		// A query parameter is rendered after '?' as "name={name}", while a path parameter appears
		// in braces inside the path.
		assertEquals("/api/pets?limit={limit}", templates.get("listPets"));
		assertEquals("/api/pets/{petId}", templates.get("getPet"));
		assertEquals(1, items(results, "jsonschema_schema").size());
		assertEquals(1, ((AuthorizationConfigurationRequest) results.getPostSyncConfigurations().get(0)).getRequestCount());
		// the same definition written as YAML
		assertEquals(Set.of("listPets", "addPet", "getPet"), names(items(sync("petstore-swagger.yaml"), "operation_resource")));
	}

	@Test
	void unsupportedVersionEndsTheSyncWithAnError() throws Exception {
		SyncResults results = sync("unsupported-swagger.json");

		assertEquals(2, results.getMessages().get(0).getLevel());
		assertTrue(results.getLogicalItems().isEmpty());
	}

	@Test
	void resourcePluginsRecogniseAndBuildDefinitions() {
		// Each row holds a plugin ID, a location it must accept, a location it must reject and the
		// definition type it builds; the CSDL plugin rejects the swagger JSON that the restful
		// plugin accepts.
		for (String[] r : new String[][] { { "restful.component.resource", "/apis/swagger.json", "/apis/openapi.yaml", "swagger_definition" },
				{ "csdl.component.resource", "/apis/csdl.xml", "/apis/swagger.json", "csdl_definition" } }) {
			EditableResourcePlugin resources = (EditableResourcePlugin) plugin.getInstance(r[0]);
			assertTrue(resources.getLocationRecognition().isSupportedLocation(r[1]));
			assertFalse(resources.getLocationRecognition().isSupportedLocation(r[2]));
			SyncedServiceComponentDefinition definition = (SyncedServiceComponentDefinition) resources.getLocationRecognition().buildResource(project, r[1]);
			assertEquals(r[3], definition.getType());
			assertEquals("External Resources", resources.getDescriptor().getGroupName());
		}
	}

	@Test
	void syncLeavesTheDefaultAuthenticatorAsItWas() throws Exception {
		// An empty anonymous subclass gives a distinct instance that the identity check below can
		// recognise.
		Authenticator before = new Authenticator() {
		};
		Authenticator.setDefault(before);
		try {
			sync("petstore-swagger.json");
			// Identity is compared, so only the very object installed before the sync passes, not
			// an equal replacement.
			assertTrue(Authenticator.getDefault() == before, "the sync must restore the default authenticator it replaced");
		} finally {
			// The default Authenticator is global to the JVM; null clears it for later tests.
			Authenticator.setDefault(null);
		}
	}

	@Test
	void registryCredentialsAnswerOnlyTheLocationsHost() throws Exception {
		byte[] doc = Files.readAllBytes(Paths.get("src/test/resources/swagger/petstore-swagger.json"));
		// Port 0 lets the system pick a free port, which is read back through getAddress; a
		// backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with the Swagger bytes; the length given to sendResponseHeaders
		// fixes Content-Length, and close ends the exchange.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, doc.length);
			exchange.getResponseBody().write(doc);
			exchange.close();
		});
		server.start();
		SimpleXMLConfig config = new SimpleXMLConfig();
		config.set("registryUsername", "reg");
		config.set("registryPassword", "secret");
		URL location = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api.json");
		try {
			// Only the constructor runs here, and the assertions then expect a default
			// Authenticator that answers with the registry user.
			new SwaggerSync("api", new WorkspaceParserContext(project), location.toString(), config);
			assertEquals("reg", Authenticator.requestPasswordAuthentication("127.0.0.1", null, location.getPort(), "http", "", "basic", location,
					Authenticator.RequestorType.SERVER).getUserName());
			// A request from any other host must get null, so the registry credentials are not
			// handed out there.
			assertNull(Authenticator.requestPasswordAuthentication("other.example", null, 80, "http", "", "basic", new URL("http://other.example/"),
					Authenticator.RequestorType.SERVER));
		} finally {
			Authenticator.setDefault(null);
			// stop(0) shuts the server down without waiting for exchanges to finish.
			server.stop(0);
		}
	}

	@Test
	void uddiSourceWithoutExternalLinkKeySyncs() throws Exception {
		SimpleXMLConfig config = new SimpleXMLConfig();
		config.set("locationtype", LocationType.UDDI);
		// The location is the text of a child element named "locationURI", here a file URI of the
		// JSON definition.
		SimpleXMLConfig uri = new SimpleXMLConfig("locationURI");
		uri.setTextValue(Paths.get("src/test/resources/swagger/petstore-swagger.json").toAbsolutePath().toUri().toString());
		config.addChild(uri);
		try {
			// The parser is built directly, with null as its third argument, and run with a no-op
			// progress monitor and an empty list; the UDDI location type must still yield the same
			// operations and one JSON schema.
			SyncResults results = new SwaggerSyncSourceParser("api", config, null)
					.parse(new WorkspaceParserContext(project), new NullProgressMonitor(), new ArrayList<>());

			assertEquals(Set.of("listPets", "addPet", "getPet"), names(items(results, "operation_resource")));
			assertEquals(1, items(results, "jsonschema_schema").size());
		} finally {
			Authenticator.setDefault(null);
		}
	}
}
