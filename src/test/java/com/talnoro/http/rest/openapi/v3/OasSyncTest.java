/*
 * Runs the OpenAPI sync end to end on YAML and JSON files. sync passes the openapi sync source and
 * the openapi component resource's location recognition to RestSyncTestProject, writing into this
 * test's project. The petstore test checks the service component, operations, payload roots, stub
 * URL, transport and binding, URL schema, JSON schema, environment variables and authorization
 * requests. Further tests write small specs to a temporary directory to cover global security, a
 * request body sharing a component's name, and cookie schemes. Others check an unreachable
 * location, the schema transformer and location recognition.
 */
package com.talnoro.http.rest.openapi.v3;

import static com.talnoro.a3.http.RestSyncTestProject.items;
import static com.talnoro.a3.http.RestSyncTestProject.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.talnoro.a3.http.HostStartUp;
import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.HttpTransportEditableResourceTemplate;
import com.talnoro.a3.http.RestSyncTestProject;
import com.talnoro.a3.http.model.header.HTTPHeaderInterface;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.a3.model.header.HeaderType;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.SyncedServiceComponentFactory;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.http.rest.sync.security.AuthorizationConfigurationRequest;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;
import com.talnoro.json.schema.JSONSchemaSchemaSource;
import com.talnoro.schema.SchemaSourceTransformerRegistry;
import com.talnoro.schema.URIStreamResolver;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OasSyncTest {

	/**
	 * Absolute, so it can be used both as a location string and as a file URI.
	 */
	private static final Path PETSTORE = Paths.get("src/test/resources/restsync/petstore.yaml").toAbsolutePath();

	private final HttpPlugin httpPlugin = HostStartUp.plugin();
	private final Project project = new Project();
	/**
	 * Used by sync and by the recognition tests.
	 */
	private final EditableResourcePlugin resourcePlugin = (EditableResourcePlugin) httpPlugin.getInstance("openapi.component.resource");

	private SyncResults sync(String location) throws Exception {
		return RestSyncTestProject.sync((SyncExtension) httpPlugin.getInstance("openapi.sync.source"), resourcePlugin.getLocationRecognition(), project, location);
	}

	private static Set<String> names(List<SyncSourceItem> items) {
		return items.stream().map(SyncSourceItem::getDisplayName).collect(Collectors.toSet());
	}

	@Test
	void syncsAnOpenApiFileIntoProjectItems(@TempDir Path dir) throws Exception {
		SyncResults results = sync(PETSTORE.toString());

		assertTrue(results.getMessages().isEmpty(), () -> results.getMessages().get(0).getReport());
		// All three operations sit under a single service component named pets.
		assertEquals(Set.of("pets"), names(items(results, "service_component_resource")));
		assertEquals(Set.of("listPets", "createPet", "showPet"), names(items(results, "operation_resource")));

		MessagingOperationDefinition create = resource(results, "operation_resource", "createPet", MessagingOperationDefinition.class);
		EditableMEPProperties props = create.getProperties();
		// Payload 0 nests the request body and payload 1 holds the response. Inline schemas get
		// definitions named from method, path and media type, with / written as ~1 as in a JSON
		// pointer. Referenced schemas keep their component name, such as Pet.
		assertEquals("/definitions/POST ~1pets application~1json[Object]", props.getPayload(0).getNested().get("body").getRoot());
		assertEquals("/definitions/Pet[Object]", props.getPayload(1).getRoot());
		// The stub endpoint listens on /api/v1/pets.
		assertEquals("/api/v1/pets", new HTTPHeaderInterface(HeaderType.RECEIVE_REQUEST, null, props.getStubEndpointGetter(0).getHeaderConfig()).getProperty("url"));
		// listPets answers with an array.
		assertEquals("/definitions/GET ~1pets 200 application~1json[Array]",
				resource(results, "operation_resource", "listPets", MessagingOperationDefinition.class).getProperties().getPayload(1).getRoot());
		// the lone 404 response of showPet is the one chosen
		assertEquals("/definitions/Pet[Object]", resource(results, "operation_resource", "showPet", MessagingOperationDefinition.class).getProperties().getPayload(1).getRoot());

		List<SyncSourceItem> transports = items(results, "http_transport");
		assertEquals(1, transports.size());
		// Host and port of the single transport, read from its configuration.
		HttpTransportConfiguration transport = ((HttpTransportEditableResourceTemplate) results.getResource(transports.get(0).getItemID())).getHTTPTransportConfiguration();
		assertEquals("localhost", transport.getCommonSettings().getHost());
		assertEquals("8080", transport.getCommonSettings().getPort());
		String logicalTransport = items(results, "infrastructure_component_resource").get(0).getItemID();
		assertEquals(transports.get(0).getItemID(), results.getBindings().get(logicalTransport));
		// createPet depends on the logical transport, which the results bind to the physical one.
		assertTrue(create.getDependencies().mutable().contains(logicalTransport));

		// The URL schema resource is found by its display name Pets, and its URL names are the
		// method plus the path template.
		WebURLSchemaSourceDefinition urls = resource(results, "parameterized_url_schema", "Pets", WebURLSchemaSourceDefinition.class);
		assertEquals(Set.of("GET /pets", "POST /pets", "GET /pets/{petId}"),
				WebURLSchemaSourceDefinition.loadModel(urls).getURLs().stream().map(ParameterizedURL::getName).collect(Collectors.toSet()));
		assertEquals(1, items(results, "jsonschema_schema").size());

		// The variable key joins the file name, the scheme name and the header name with /.
		assertTrue(results.getEnvironmentVariables().containsKey("petstore.yaml/apiKey/X-Api-Key"));
		// The first post-sync configuration must be an authorization request holding one request.
		assertEquals(1, ((AuthorizationConfigurationRequest) results.getPostSyncConfigurations().get(0)).getRequestCount());

		// the same definition written as JSON
		Path json = dir.resolve("petstore.json");
		// Converts the YAML to JSON with Jackson and syncs the JSON file into the same project;
		// the same three operations must result.
		Files.writeString(json, new ObjectMapper().writeValueAsString(new YAMLMapper().readTree(PETSTORE.toFile())));
		assertEquals(Set.of("listPets", "createPet", "showPet"), names(items(sync(json.toString()), "operation_resource")));
	}

	@Test
	void unreachableLocationEndsTheSyncWithAnError() throws Exception {
		// Port 1 is expected to refuse the connection. The failure must surface as a level 2 first
		// message with no logical items.
		SyncResults results = sync("http://127.0.0.1:1/petstore.yaml");

		assertEquals(2, results.getMessages().get(0).getLevel());
		assertTrue(results.getLogicalItems().isEmpty());
	}

	@Test
	void syncedJsonSchemaResolvesThroughTheRegisteredTransformer() throws Exception {
		// A file URI goes through the same transformer. The default Rex must survive on Pet and on
		// the items of the array response, and the inline request body must have a string name.
		try (InputStream in = SchemaSourceTransformerRegistry.INSTANCE.open(new JSONSchemaSchemaSource(new SimpleXMLConfig(), null, null), PETSTORE.toUri(),
				new URIStreamResolver())) {
			JsonNode schema = new ObjectMapper().readTree(in);
			assertEquals("Rex", schema.at("/definitions/Pet/properties/name/default").asText());
			assertEquals("string", schema.at("/definitions/POST ~1pets application~1json/properties/name/type").asText());
			assertEquals("Rex", schema.at("/definitions/GET ~1pets 200 application~1json/items/properties/name/default").asText());
		}
	}

	@Test
	void resourcePluginRecognisesAndBuildsDefinitions() {
		// Recognition follows the extension: json is accepted and raml is not.
		assertTrue(resourcePlugin.getLocationRecognition().isSupportedLocation("/apis/petstore.json"));
		assertFalse(resourcePlugin.getLocationRecognition().isSupportedLocation("/apis/petstore.raml"));
		// Building from a location yields an openapi_definition named after the file, whose saved
		// state keeps the location as given.
		SyncedServiceComponentDefinition definition = (SyncedServiceComponentDefinition) resourcePlugin.getLocationRecognition().buildResource(project, "/apis/petstore.json");
		assertEquals("openapi_definition", definition.getType());
		assertEquals("petstore.json", definition.getName());
		SimpleXMLConfig state = new SimpleXMLConfig();
		definition.saveResourceState(state);
		assertEquals("/apis/petstore.json", state.getChild("location").getTextValue());
		// The extensions offered for sync, in this order.
		assertEquals(List.of("json", "yaml"), ((SyncedServiceComponentFactory) resourcePlugin.getFactory()).getSyncResourceExtensions());
		assertEquals("External Resources", resourcePlugin.getDescriptor().getGroupName());
	}

	@Test
	void yamlLocationIsRecognised() {
		assertTrue(resourcePlugin.getLocationRecognition().isSupportedLocation("/apis/petstore.yaml"));
	}

	@Test
	void globalSecurityAppliesToOperationsWithoutTheirOwn(@TempDir Path dir) throws Exception {
		Path api = dir.resolve("secured.yaml");
		Files.writeString(api, String.join("\n",
				"openapi: 3.0.3",
				"info: {title: Secured, version: '1'}",
				"servers: [{url: 'http://localhost:8080'}]",
				"security: [{apiKey: []}]",
				"components:",
				"  securitySchemes:",
				"    apiKey: {type: apiKey, in: header, name: X-Api-Key}",
				"paths:",
				"  /things:",
				"    get:",
				"      operationId: listThings",
				"      responses: {'204': {description: none}}",
				""));
		SyncResults results = sync(api.toString());

		assertTrue(results.getMessages().isEmpty(), () -> results.getMessages().get(0).getReport());
		assertTrue(results.getEnvironmentVariables().containsKey("secured.yaml/apiKey/X-Api-Key"));
	}

	@Test
	void bodyReusingAComponentNameIsMappedToItsOwnDefinition(@TempDir Path dir) throws Exception {
		// The schema Pet and the request body Pet share a name. The body must get its own
		// definition, Pet(1), instead of reusing the schema.
		Path api = dir.resolve("clash.yaml");
		Files.writeString(api, String.join("\n",
				"openapi: 3.0.3",
				"info: {title: Clash, version: '1'}",
				"servers: [{url: 'http://localhost:8080'}]",
				"components:",
				"  schemas:",
				"    Pet: {type: object, properties: {id: {type: integer}}}",
				"  requestBodies:",
				"    Pet:",
				"      content:",
				"        application/json:",
				"          schema: {type: object, properties: {name: {type: string}}}",
				"paths:",
				"  /pets:",
				"    post:",
				"      operationId: createPet",
				"      requestBody: {$ref: '#/components/requestBodies/Pet'}",
				"      responses: {'204': {description: none}}",
				""));
		SyncResults results = sync(api.toString());

		assertTrue(results.getMessages().isEmpty(), () -> results.getMessages().get(0).getReport());
		assertEquals("/definitions/Pet(1)[Object]", resource(results, "operation_resource", "createPet", MessagingOperationDefinition.class)
				.getProperties().getPayload(0).getNested().get("body").getRoot());
	}

	@Test
	void cookiesOfEverySchemeInARequirementReachTheOperation(@TempDir Path dir) throws Exception {
		// One requirement names both cookie schemes, and each must produce its own variable.
		Path spec = dir.resolve("cookies.yaml");
		Files.writeString(spec, String.join("\n",
				"openapi: 3.0.3",
				"info: {title: Cookies, version: '1'}",
				"servers: [{url: 'http://localhost:8080'}]",
				"components:",
				"  securitySchemes:",
				"    first: {type: apiKey, in: cookie, name: sessionA}",
				"    second: {type: apiKey, in: cookie, name: sessionB}",
				"paths:",
				"  /items:",
				"    get:",
				"      operationId: listItems",
				"      security: [{first: [], second: []}]",
				"      responses: {'204': {description: none}}",
				""));

		SyncResults results = sync(spec.toString());

		assertEquals(Set.of("listItems"), names(items(results, "operation_resource")));
		// On failure, the message lists the variable keys that were created.
		assertTrue(results.getEnvironmentVariables().containsKey("cookies.yaml/first/sessionA"), () -> results.getEnvironmentVariables().keySet().toString());
		assertTrue(results.getEnvironmentVariables().containsKey("cookies.yaml/second/sessionB"), () -> results.getEnvironmentVariables().keySet().toString());
	}
}
